/*
 * Holds only Size, an immutable pair of widths that neither checks nor clamps its values, so
 * nothing keeps width within fullWidth.
 */
package com.dravelor.recorder.camera;

/**
 * Camera size helpers.
 */
public class CameraHelper {

    /**
     * A horizontal slice of a frame: {@code width} pixels out of a frame {@code fullWidth} wide.
     */
    public static class Size {
        private final int fullWidth;
        private final int width;

        public Size(int fullWidth, int width) {
            this.fullWidth = fullWidth;
            this.width = width;
        }

        public int getFullWidth() {
            return fullWidth;
        }

        public int getWidth() {
            return width;
        }
    }
}
