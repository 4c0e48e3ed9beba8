/*
 * Declares what a collage image cell offers on top of the gesture callbacks it extends: setting
 * the source or filtered bitmap, reading its draw matrix, rectangles and translation, mapping
 * screen points into image space, fitting rectangles, clipping by a region or path, offset
 * adjustment and moves, animation and state queries, and releasing or loading bitmaps.
 */
package com.dravelor.recorder.ui.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.dravelor.recorder.slot.AdSlot;
import com.dravelor.recorder.image.model.BitmapBean;

public interface ImageEditor extends TouchGestureHandler.GestureCallback {
    void setFilterBitmap(Bitmap bmp);

    BitmapBean getBitmapBean();

    Matrix getDrawMatrix();

    Collage getCollage();

    RectF getDefaultRect();

    RectF getCurrentRect();

    float[] mapToImage(float screenX, float screenY);

    void fitRect(RectF rect, RectF dst);

    float getTranslateY();

    float getTranslateX();

    Region getRegion();

    Path getPath();

    void setIsTouch(boolean isTouch);

    void setSourceBitmap(Bitmap bmp);

    void setPath(Path path);

    boolean adjustOffset(float[] offset);

    void moveBy(float dx, float dy);

    void releaseBitmaps();

    Bitmap loadBitmap(long item_id);

    void resetMatrices();

    boolean isAnimating();

    void clearState();

    void setIsInChange(boolean isInChange);

    void setBitmapBean(BitmapBean bitmapBean);

    void applyRegion(RectF rect, Path path, RectF viewRect, RectF rect1, Collage collage, AdSlot adSlot);

    void updateRegion(RectF rect, Path path, RectF viewRect, RectF rect1, Collage collage, AdSlot adSlot);
}
