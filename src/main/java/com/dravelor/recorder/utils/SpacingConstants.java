/*
 * Both values are converted from dp once, when the class is first loaded, and do not change
 * afterwards.
 */
package com.dravelor.recorder.utils;

/**
 * Touch distances in pixels: SPACING_SMALL is the move that starts a drag, SPACING_MEDIUM the
 * extra reach around a handle.
 */
public class SpacingConstants {

    public static final int SPACING_SMALL = DensityUtil.dpToPx(4);
    public static final int SPACING_MEDIUM = DensityUtil.dpToPx(12);
}
