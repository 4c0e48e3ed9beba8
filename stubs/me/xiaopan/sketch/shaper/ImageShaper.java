/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.shaper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Gives a drawn image its outline (round corners, a circle...). */
public interface ImageShaper {
    /** Draws with paint (which carries the image as its shader) inside bounds, in this shape. */
    void draw(Canvas canvas, Paint paint, Rect bounds);
}
