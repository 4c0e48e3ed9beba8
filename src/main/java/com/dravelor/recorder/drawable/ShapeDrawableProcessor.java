package com.dravelor.recorder.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import me.xiaopan.sketch.drawable.SketchLoadingDrawable;
import me.xiaopan.sketch.drawable.SketchShapeBitmapDrawable;
import me.xiaopan.sketch.np;
import me.xiaopan.sketch.request.HV;
import me.xiaopan.sketch.request.Tk;

import com.dravelor.recorder.shape.ShapeDrawer;

/**
 * Falls through to the next processor only when no drawable comes from the display.
 */
public class ShapeDrawableProcessor implements DrawableProcessor {
    private DrawableProcessor next;

    @Override
    public Drawable process(Context context, np display, HV requestAttrs) {
        Drawable resultDrawable = me.xiaopan.sketch.util.np.iE(display.getDrawable());
        // A loading drawable is swapped for whatever XX() returns before any wrapping.
        if (resultDrawable != null && resultDrawable instanceof SketchLoadingDrawable) {
            resultDrawable = ((SketchLoadingDrawable) resultDrawable).XX();
        }

        if (resultDrawable != null) {
            Tk imageProcessor = requestAttrs.np();
            ShapeDrawer shapeDrawer = requestAttrs.GI();
            // Wrapping happens only when the request carries an image processor or a shape drawer.
            // Otherwise the drawable is returned unchanged.
            if (imageProcessor != null || shapeDrawer != null) {
                // An existing shape drawable is rebuilt from ck() rather than wrapped a second
                // time.
                if (resultDrawable instanceof SketchShapeBitmapDrawable) {
                    resultDrawable = new SketchShapeBitmapDrawable(context, ((SketchShapeBitmapDrawable) resultDrawable).ck(), imageProcessor, shapeDrawer);
                } else if (resultDrawable instanceof BitmapDrawable) {
                    resultDrawable = new SketchShapeBitmapDrawable(context, (BitmapDrawable) resultDrawable, imageProcessor, shapeDrawer);
                }
            }
        }

        // Delegates only when nothing was found. A drawable that is neither bitmap kind is
        // returned as is.
        if (resultDrawable == null && next != null) {
            return next.process(context, display, requestAttrs);
        }

        return resultDrawable;
    }
}
