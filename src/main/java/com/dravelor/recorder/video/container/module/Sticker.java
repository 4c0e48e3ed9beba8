package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Base interface for Stickers
 */
public interface Sticker {
    /**
     * The bitmap the sticker is drawn from.
     */
    Bitmap getBitmap();


    /**
     * Recycle the sticker's bitmap
     */
    void recycleBitmap();

    default void release() {
        recycleBitmap();
    }

    /**
     * Set whether the sticker is selected
     */
    void setSelected(boolean isSelected);

    /**
     * True if the sticker is selected
     */
    boolean isSelected();

    /**
     * TextSticker returns one reused instance that undoes its rotation about its centre.
     */
    Matrix getRotateMatrix();

    RectF getExtraBounds2();

    /**
     * In TextSticker, a step that would leave the size limits is ignored as a whole.
     */
    void scaleBy(float scaleFactor);

    void scaleInRect(RectF rect, float scaleFactor);

    /**
     * Degrees. TextSticker snaps the visible rotation to a multiple of 90 when it is within 3
     * degrees of one.
     */
    void rotateBy(float degrees);

    float getRotation();

    /**
     * Scale and rotate by the movement from the first point to the second one around the sticker's center
     */
    void rotateAroundPoints(float x, float y, float x2, float y2);

    /**
     * The same as rotateAroundPoints, under the name the emoji canvas gives it.
     */
    default void scaleBy(float x, float y, float x2, float y2) {
        rotateAroundPoints(x, y, x2, y2);
    }

    void translateBy(float xOffset, float yOffset);

    void setPosition(RectF rect, float xOffset, float yOffset);

    /**
     * Do a transform based on the changing of a base matrix
     */
    void adjustToMatrix(RectF startRect, RectF endRect, Matrix startMatrix, Matrix endMatrix, RectF base);

    void setSkewX(float skew);

    void setSkewY(float skew);

    void setPerspective(float pt);

    void setFlip(float t);

    /**
     * Horizontal (and, in getScaleY, vertical) scale of the drawn sticker about its centre.
     */
    float getScaleX();

    float getScaleY();

    /**
     * The dimension of the sticker in a rectangle of the screen
     */
    RectF getBounds();

    /**
     * The handle at the bottom right corner
     */
    RectF getBottomRightHandle();

    RectF getExtraHandle();

    /**
     * The move handle on the bottom edge
     */
    RectF getBottomHandle();

    /**
     * The handle at the top left corner
     */
    RectF getTopLeftHandle();

    RectF getRightHandle();

    RectF getLeftHandle();

    RectF getTopHandle();

    /**
     * The type of the sticker
     */
    int getType();

    String getTag();

    boolean isLocked();
}
