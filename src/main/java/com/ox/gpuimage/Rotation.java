/*
 * Maps between the four quarter-turn rotations and their degree values: asInt gives 0, 90, 180 or
 * 270, and fromInt folds any int back into one of the four.
 */
package com.ox.gpuimage;

/**
 * Clockwise quarter turns applied to a texture when it is drawn.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Degrees of this rotation: 0, 90, 180 or 270.
     */
    public int asInt() {
        switch (this) {
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            case ROTATION_270:
                return 270;
            case NORMAL:
            default:
                return 0;
        }
    }

    /**
     * Degrees to a rotation. Negative values and values of 360 and more are folded into 0..359;
     * anything that is not a multiple of 90 gives NORMAL.
     */
    public static Rotation fromInt(int rotation) {
        // Java's % keeps the sign of the dividend, so -90 stays -90 here and the next step turns
        // it into 270 (ROTATION_270); 450 becomes 90 (ROTATION_90).
        int r = rotation % 360;
        if (r < 0) {
            r += 360;
        }
        switch (r) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            case 0:
            default:
                return NORMAL;
        }
    }
}
