/*
 * Builds eight-float texture-coordinate arrays for drawing a quad with a rotation, optional
 * mirroring, and optionally a crop rectangle or a horizontal slice of a wider frame. Each method
 * first picks or computes the base layout for the rotation, then applies the horizontal flip, then
 * the vertical flip, and each flip makes a new array. The int overloads only map the angle to a
 * Rotation and delegate. No state is kept beyond the four constant tables.
 */
package com.ox.gpuimage.util;

import android.graphics.RectF;

import com.ox.gpuimage.Rotation;
import com.dravelor.recorder.camera.CameraHelper;

public class TextureRotationUtil {

    private TextureRotationUtil() {
    }

    /**
     * Each table holds four (s, t) pairs in one shared corner order, and the rotated tables only
     * reorder these same four pairs; returned tables are shared, so callers must not write into
     * them.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    /**
     * Only exactly 90, 180 and 270 match; every other value, such as -90 or 360, falls to NORMAL.
     */
    public static float[] getRotation(final int rotation,
                                      final boolean flipHorizontal, final boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case 90:
                rotatedTex = getRotation(Rotation.ROTATION_90, flipHorizontal, flipVertical);
                break;
            case 180:
                rotatedTex = getRotation(Rotation.ROTATION_180, flipHorizontal, flipVertical);
                break;
            case 270:
                rotatedTex = getRotation(Rotation.ROTATION_270, flipHorizontal, flipVertical);
                break;
            case 0:
            default:
                rotatedTex = getRotation(Rotation.NORMAL, flipHorizontal, flipVertical);
                break;
        }
        return rotatedTex;
    }

    /**
     * Returns the constant table itself when both flags are false, and a fresh array otherwise.
     */
    public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal,
                                      final boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case ROTATION_90:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            case NORMAL:
            default:
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        // Mirrors s at the even indices; on NORMAL this gives (1,1), (0,1), (1,0), (0,0).
        if (flipHorizontal) {
            rotatedTex = new float[]{
                    invertCoordinate(rotatedTex[0]),
                    rotatedTex[1],
                    invertCoordinate(rotatedTex[2]),
                    rotatedTex[3],
                    invertCoordinate(rotatedTex[4]),
                    rotatedTex[5],
                    invertCoordinate(rotatedTex[6]),
                    rotatedTex[7],
            };
        }
        // Runs on the output of the horizontal step, so both flags together invert all eight
        // values; on NORMAL that equals TEXTURE_ROTATED_180.
        if (flipVertical) {
            rotatedTex = new float[]{
                    rotatedTex[0],
                    invertCoordinate(rotatedTex[1]),
                    rotatedTex[2],
                    invertCoordinate(rotatedTex[3]),
                    rotatedTex[4],
                    invertCoordinate(rotatedTex[5]),
                    rotatedTex[6],
                    invertCoordinate(rotatedTex[7]),
            };
        }
        return rotatedTex;
    }

    /**
     * Mirrors a normalized coordinate across 0.5, so 0.2 becomes 0.8.
     */
    private static float invertCoordinate(final float input) {
        return 1.0f - input;
    }

    public static float[] getRotationWithCrop(final int rotation,
                                              final boolean flipHorizontal, final boolean flipVertical, final RectF cropRect) {
        float[] rotatedTex;
        switch (rotation) {
            case 90:
                rotatedTex = getRotationWithCrop(Rotation.ROTATION_90, flipHorizontal, flipVertical, cropRect);
                break;
            case 180:
                rotatedTex = getRotationWithCrop(Rotation.ROTATION_180, flipHorizontal, flipVertical, cropRect);
                break;
            case 270:
                rotatedTex = getRotationWithCrop(Rotation.ROTATION_270, flipHorizontal, flipVertical, cropRect);
                break;
            case 0:
            default:
                rotatedTex = getRotationWithCrop(Rotation.NORMAL, flipHorizontal, flipVertical, cropRect);
                break;
        }
        return rotatedTex;
    }

    /**
     * Computes the pairs from cropRect instead of copying a table; its fields are combined with
     * 1.0f, so they are read as 0..1 fractions, and the rect (0, 0, 1, 1) reproduces each constant
     * table exactly.
     */
    public static float[] getRotationWithCrop(final Rotation rotation, final boolean flipHorizontal,
                                              final boolean flipVertical, final RectF cropRect) {
        float[] rotatedTex;
        //设置正确的纹理坐标
        switch (rotation) {
            // For left 0.1, top 0.2, right 0.9 and bottom 0.8, this gives (0.8,0.9), (0.8,0.1),
            // (0.2,0.9), (0.2,0.1).
            case ROTATION_90:
                rotatedTex = new float[]{
                        cropRect.bottom, 1.0f - cropRect.left,
                        cropRect.bottom, 1.0f - cropRect.right,
                        cropRect.top, 1.0f - cropRect.left,
                        cropRect.top, 1.0f - cropRect.right,
                };
                break;
            // The same rect gives (0.9,0.2), (0.1,0.2), (0.9,0.8), (0.1,0.8).
            case ROTATION_180:
                rotatedTex = new float[]{
                        1.0f - cropRect.left, 1.0f - cropRect.bottom,
                        1.0f - cropRect.right, 1.0f - cropRect.bottom,
                        1.0f - cropRect.left, 1.0f - cropRect.top,
                        1.0f - cropRect.right, 1.0f - cropRect.top,
                };
                break;
            // The same rect gives (0.2,0.1), (0.2,0.9), (0.8,0.1), (0.8,0.9).
            case ROTATION_270:
                rotatedTex = new float[]{
                        1.0f - cropRect.bottom, cropRect.left,
                        1.0f - cropRect.bottom, cropRect.right,
                        1.0f - cropRect.top, cropRect.left,
                        1.0f - cropRect.top, cropRect.right,
                };
                break;
            // The same rect gives (0.1,0.8), (0.9,0.8), (0.1,0.2), (0.9,0.2).
            case NORMAL:
            default:
                rotatedTex = new float[]{
                        cropRect.left, cropRect.bottom,
                        cropRect.right, cropRect.bottom,
                        cropRect.left, cropRect.top,
                        cropRect.right, cropRect.top,
                };
                break;
        }

        // Flips apply after cropping, so an off-centre crop moves to its mirror position; for
        // example, s from 0 to 0.5 becomes s from 1 to 0.5.
        if (flipHorizontal) {
            rotatedTex = new float[]{
                    invertCoordinate(rotatedTex[0]),
                    rotatedTex[1],
                    invertCoordinate(rotatedTex[2]),
                    rotatedTex[3],
                    invertCoordinate(rotatedTex[4]),
                    rotatedTex[5],
                    invertCoordinate(rotatedTex[6]),
                    rotatedTex[7],
            };
        }
        if (flipVertical) {
            rotatedTex = new float[]{
                    rotatedTex[0],
                    invertCoordinate(rotatedTex[1]),
                    rotatedTex[2],
                    invertCoordinate(rotatedTex[3]),
                    rotatedTex[4],
                    invertCoordinate(rotatedTex[5]),
                    rotatedTex[6],
                    invertCoordinate(rotatedTex[7]),
            };
        }
        return rotatedTex;
    }

    /**
     * Texture coordinates that show only a horizontal slice of the full width,
     * starting at translateX and spanning the size's width.
     */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical, CameraHelper.Size size, int translateX) {
        float[] rotatedTex;

        // Left edge as a fraction of the full width; for a full width of 1000, width 600 and
        // translateX 200, this is 0.2.
        float marginLX = ((float) translateX / size.getFullWidth());
        float marginRX = (float) (size.getFullWidth() - translateX - size.getWidth()) / (size.getFullWidth());
        // In that example, the right margin of 0.2 becomes the right edge 0.8. A zero full width
        // gives NaN or Infinity here, not an exception.
        marginRX = 1 - marginRX;
        // Only s is replaced and t is copied from the table; with translateX 0 and the full width,
        // every case reproduces its table.
        switch (rotation) {
            case ROTATION_90:
                rotatedTex = TEXTURE_ROTATED_90;
                // The rotated cases mirror both edges first, so 0.2 and 0.8 become 0.8 and 0.2,
                // and s reads 0.8, 0.8, 0.2, 0.2, following the table's 1, 1, 0, 0.
                marginLX = 1 - marginLX;
                marginRX = 1 - marginRX;
                rotatedTex = new float[]{
                        marginLX,
                        rotatedTex[1],
                        marginLX,
                        rotatedTex[3],
                        marginRX,
                        rotatedTex[5],
                        marginRX,
                        rotatedTex[7],
                };
                break;
            case ROTATION_180:
                rotatedTex = TEXTURE_ROTATED_180;
                // Following the table's 1, 0, 1, 0, s becomes 0.8, 0.2, 0.8, 0.2.
                marginLX = 1 - marginLX;
                marginRX = 1 - marginRX;
                rotatedTex = new float[]{
                        marginLX,
                        rotatedTex[1],
                        marginRX,
                        rotatedTex[3],
                        marginLX,
                        rotatedTex[5],
                        marginRX,
                        rotatedTex[7],
                };
                break;
            case ROTATION_270:
                rotatedTex = TEXTURE_ROTATED_270;
                // The right edge comes first to follow the table's 0, 0, 1, 1, so s becomes 0.2,
                // 0.2, 0.8, 0.8.
                marginLX = 1 - marginLX;
                marginRX = 1 - marginRX;
                rotatedTex = new float[]{
                        marginRX,
                        rotatedTex[1],
                        marginRX,
                        rotatedTex[3],
                        marginLX,
                        rotatedTex[5],
                        marginLX,
                        rotatedTex[7],
                };
                break;
            case NORMAL:
            default:
                // The edges are not mirrored here, so the example yields s 0.2, 0.8, 0.2, 0.8.
                rotatedTex = TEXTURE_NO_ROTATION;
                rotatedTex = new float[]{
                        marginLX,
                        rotatedTex[1],
                        marginRX,
                        rotatedTex[3],
                        marginLX,
                        rotatedTex[5],
                        marginRX,
                        rotatedTex[7],
                };
                break;
        }
        if (flipHorizontal) {
            rotatedTex = new float[]{
                    invertCoordinate(rotatedTex[0]),
                    rotatedTex[1],
                    invertCoordinate(rotatedTex[2]),
                    rotatedTex[3],
                    invertCoordinate(rotatedTex[4]),
                    rotatedTex[5],
                    invertCoordinate(rotatedTex[6]),
                    rotatedTex[7],
            };
        }
        if (flipVertical) {
            rotatedTex = new float[]{
                    rotatedTex[0],
                    invertCoordinate(rotatedTex[1]),
                    rotatedTex[2],
                    invertCoordinate(rotatedTex[3]),
                    rotatedTex[4],
                    invertCoordinate(rotatedTex[5]),
                    rotatedTex[6],
                    invertCoordinate(rotatedTex[7]),
            };
        }

        return rotatedTex;
    }
}
