/*
 * Converts dp and sp to pixels and reads screen size and density from the application context's
 * display metrics. Status bar height is passed on to ScreenUtil.
 */
package com.dravelor.recorder.utils;

import android.util.DisplayMetrics;

import com.dravelor.recorder.app.AppContext;

public class DensityUtil {

    /**
     * Computed once when the class is first loaded, as screen width minus 10 dp, so the
     * application context must already be set by then.
     */
    public static int contentWidth = getScreenWidth() - DensityUtil.dpToPx(10);

    public final static int dpToPx(float dp) {
        final float scale = AppContext.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = AppContext.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = AppContext.getAppContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static float spToPx(float sp) {
        // Unlike dpToPx this result is not rounded, and it follows the user's font scale through
        // scaledDensity.
        return sp * AppContext.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getDensityDpi() {
        return AppContext.getAppContext().getResources().getDisplayMetrics().densityDpi;
    }

    public static int getStatusBarHeight() {
        return ScreenUtil.getStatusBarHeight(AppContext.getAppContext());
    }
}
