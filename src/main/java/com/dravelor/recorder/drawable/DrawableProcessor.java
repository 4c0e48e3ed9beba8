package com.dravelor.recorder.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import me.xiaopan.sketch.np;
import me.xiaopan.sketch.request.HV;

/**
 * Produces the drawable to show for a display and its request attributes.
 */
public interface DrawableProcessor {
    Drawable process(Context context, np display, HV request);
}
