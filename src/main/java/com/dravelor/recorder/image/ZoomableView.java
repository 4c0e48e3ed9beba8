/*
 * Contract a zoomable image view offers its helpers: where the image is drawn on screen, the
 * matrix that places it there, and a zoom level that can be read and set.
 */
package com.dravelor.recorder.image;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A view whose image can be zoomed and panned: the shown image rectangle, the matrix that places
 * it, and the zoom level (1 = fitted).
 */
public interface ZoomableView {

    RectF getDisplayRect();

    Matrix getDisplayMatrix();

    float getScale();

    void setScale(float scale);
}
