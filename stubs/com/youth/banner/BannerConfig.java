/*
 * Stand-in for com.youth.banner's BannerConfig (Banner library, not served by the registries
 * here): the banner styles.
 */
package com.youth.banner;

/**
 * Banner's own BannerConfig has more styles.
 */
public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;

    private BannerConfig() {
    }
}
