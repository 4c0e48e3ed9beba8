// Stand-in for Google Mobile Ads' AdSize (the ads SDK is not on the class path): a width and height
// in dp, which the empty stand-in ad views never use.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Drops width and height, which the real AdSize keeps and returns.
     */
    public AdSize(int width, int height) {
    }
}
