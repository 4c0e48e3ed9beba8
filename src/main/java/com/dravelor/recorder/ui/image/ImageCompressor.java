/*
 * Caps the longer side of a bitmap at MAX_SIDE and keeps the aspect ratio.
 */
package com.dravelor.recorder.ui.image;

import android.graphics.Bitmap;

/**
 * Shrinks an image before it is saved compressed: the longer side is brought down to MAX_SIDE.
 */
public final class ImageCompressor {

    public static final int MAX_SIDE = 1920;

    private ImageCompressor() {
    }

    /** A scaled copy when the image is larger than MAX_SIDE, otherwise the same bitmap. */
    public static Bitmap compress(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int longer = Math.max(w, h);
        if (longer <= MAX_SIDE) {
            return source;
        }
        // For 4000 x 3000 the scale is 1920 / 4000 = 0.48, giving 1920 x 1440; Math.max keeps each
        // side at least 1 pixel, so 4000 x 1 becomes 1920 x 1 rather than 1920 x 0.
        float scale = MAX_SIDE / (float) longer;
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }
}
