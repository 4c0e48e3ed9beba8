/*
 * Pixel sizes computed once at class load: an indicator size from an app dimension resource, plus
 * zero and five-dp padding, margin and spacing converted to pixels.
 */
package com.dravelor.recorder.ui.image.compose;

import android.graphics.Color;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;

public class ComposeDimens {
    public static final int indicatorSize = AppContext.getAppContext().getResources().getDimensionPixelSize(2131427533);

    private static final int BLACK = Color.rgb(0, 0, 0);

    public static final int zeroPadding = DensityUtil.dpToPx(0.0F);
    public static final int zeroMargin = DensityUtil.dpToPx(0.0F);
    public static final int smallSpacing = DensityUtil.dpToPx(5.0F);
}
