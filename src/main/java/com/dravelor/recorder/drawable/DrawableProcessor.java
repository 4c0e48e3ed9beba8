/*
 * Declares one processing step that builds a Drawable for a SketchView from a context and the
 * view's display options.
 */
package com.dravelor.recorder.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import me.xiaopan.sketch.SketchView;
import me.xiaopan.sketch.request.DisplayOptions;

public interface DrawableProcessor {
    Drawable process(Context context, SketchView display, DisplayOptions request);
}
