/*
 * Caches the display's pixel width, height and density once, when the class first loads, and
 * converts dp to pixels from the cached density. This code sets the fields only in that static
 * block.
 */
package com.dravelor.recorder.utils;

import android.util.DisplayMetrics;

import com.dravelor.recorder.app.AppContext;

public final class ScreenMetrics {

    public static float density = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    static {
        DisplayMetrics metrics = AppContext.getAppContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.75 and 10 dp give
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (density * dp + 0.5f);
    }
}
