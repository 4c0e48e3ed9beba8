/*
 * Builds the drawable a SketchView should show, applying the request's shape size or shaper to its
 * current bitmap drawable. It takes the view's current drawable, unwraps a loading drawable, and
 * wraps bitmap drawables in a SketchShapeBitmapDrawable when shaping is requested. Other drawable
 * types pass through unchanged. When nothing results, it hands the same arguments to the next
 * processor in the chain.
 */
package com.dravelor.recorder.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import me.xiaopan.sketch.drawable.SketchLoadingDrawable;
import me.xiaopan.sketch.drawable.SketchShapeBitmapDrawable;
import me.xiaopan.sketch.SketchView;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ShapeSize;
import me.xiaopan.sketch.shaper.ImageShaper;
import me.xiaopan.sketch.util.SketchUtils;

public class ShapeDrawableProcessor implements DrawableProcessor {
    /**
     * Fallback step, consulted only when this processor ends with a null drawable.
     */
    private DrawableProcessor next;

    @Override
    public Drawable process(Context context, SketchView display, DisplayOptions requestAttrs) {
        Drawable resultDrawable = SketchUtils.getLastDrawable(display.getDrawable());
        // A loading drawable is swapped for whatever getWrappedDrawable() returns before any wrapping.
        if (resultDrawable != null && resultDrawable instanceof SketchLoadingDrawable) {
            resultDrawable = ((SketchLoadingDrawable) resultDrawable).getWrappedDrawable();
        }

        if (resultDrawable != null) {
            ShapeSize imageProcessor = requestAttrs.getShapeSize();
            ImageShaper shapeDrawer = requestAttrs.getShaper();
            // Either a shape size or a shaper alone is enough to trigger wrapping; the absent one
            // is passed on as null.
            if (imageProcessor != null || shapeDrawer != null) {
                // An existing shape drawable is rebuilt from getBitmapDrawable() rather than wrapped a second
                // time.
                if (resultDrawable instanceof SketchShapeBitmapDrawable) {
                    resultDrawable = new SketchShapeBitmapDrawable(context, ((SketchShapeBitmapDrawable) resultDrawable).getBitmapDrawable(), imageProcessor, shapeDrawer);
                } else if (resultDrawable instanceof BitmapDrawable) {
                    resultDrawable = new SketchShapeBitmapDrawable(context, (BitmapDrawable) resultDrawable, imageProcessor, shapeDrawer);
                }
            }
        }

        // A non-null result is returned even if no shaping applied, so the chain stops at the
        // first step that yields a drawable.
        if (resultDrawable == null && next != null) {
            return next.process(context, display, requestAttrs);
        }

        return resultDrawable;
    }
}
