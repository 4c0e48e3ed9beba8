/*
 * Stand-in for Sketch (me.xiaopan.sketch, not served by the registries here): only the members the
 * app uses.
 */
package me.xiaopan.sketch.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class SketchUtils {

    private SketchUtils() {
    }

    /**
     * The drawable actually on top: the last layer of a LayerDrawable (a TransitionDrawable is
     * one), followed down through nested layers; any other drawable is returned as it is.
     */
    public static Drawable getLastDrawable(Drawable drawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int count = layerDrawable.getNumberOfLayers();
            return count > 0 ? getLastDrawable(layerDrawable.getDrawable(count - 1)) : null;
        }
        return drawable;
    }
}
