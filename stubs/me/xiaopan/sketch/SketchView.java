/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch;

import android.graphics.drawable.Drawable;

/** A view that Sketch shows images in. */
public interface SketchView {
    /** The drawable the view shows now, or null. */
    Drawable getDrawable();
}
