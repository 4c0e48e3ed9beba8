/*
 * Holds pixel sizes computed once, from dp values, when the class loads. The handle and
 * minimum-width constants each appear under two names with equal values. ColorAdjust carries a
 * sticker's colour settings, and its defaults leave the colours unchanged.
 */
package com.dravelor.recorder.video.container.module;

import com.dravelor.recorder.utils.DensityUtil;

/**
 * Sizes shared by the sticker views and stickers, in pixels. The video stickers and the image
 * editor's stickers read the same values under different names.
 */
public class ViewConfig {
    /**
     * Half the side of a sticker's corner handle: handles extend this far around a corner.
     */
    public static final int handleSize = DensityUtil.dpToPx(12);
    /**
     * Same value as handleSize.
     */
    public static final int HANDLE_RADIUS = handleSize;

    /**
     * Full side of a corner handle.
     */
    public static final int HANDLE_SIZE = handleSize * 2;

    /**
     * Stickers are not scaled below this width.
     */
    public static final int minSize = DensityUtil.dpToPx(40);
    /**
     * Same value as minSize.
     */
    public static final int MIN_STICKER_WIDTH = minSize;

    /**
     * The private constructor means the class is used only through its static members.
     */
    private ViewConfig() {
    }

    /**
     * Colour changes of a sticker: hue rotation in degrees, saturation (1 unchanged), brightness
     * factor (1 unchanged) and transparency (0 opaque .. 1 invisible).
     */
    public static class ColorAdjust {
        public float hue;
        /**
         * The defaults of 1 for saturation and brightness, and 0 for hue and transparency, leave a
         * sticker unchanged.
         */
        public float saturation = 1f;
        public float brightness = 1f;
        public float transparency;
    }
}
