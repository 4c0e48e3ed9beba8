/*
 * Content that draws itself on a Canvas under a parent matrix and alpha, and reports its bounds
 * into a RectF.
 */
package com.dravelor.recorder.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public interface DrawableContent extends Content {
    void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha);
    void getBounds(RectF out, Matrix parentMatrix);
}
