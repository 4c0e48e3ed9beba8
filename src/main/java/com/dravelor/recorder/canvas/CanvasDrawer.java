/*
 * Declares a contract for drawing a bitmap onto a canvas with a paint, within bounds given through
 * setBounds.
 */
package com.dravelor.recorder.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface CanvasDrawer {
    void setBounds(Rect bounds);
    void draw(Canvas canvas, Paint paint, Bitmap bitmap);
}
