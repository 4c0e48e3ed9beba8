/*
 * Converts dp to pixels and resolves the theme's primary color, falling back to a caller-supplied
 * default.
 */
package com.dravelor.recorder.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import com.screen.capture.app.R;

public class ThemeUtils {
    /**
     * Created lazily and reused across calls instead of being allocated on each lookup.
     */
    private static TypedValue typedValue;

    public static int dpToPx(Context context, int dp) {
        // Unit 1 means dp, and adding 0.5 before truncating rounds to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5, which becomes 5.
        return (int) (TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int resolveColor(Context context, int resid, int colorDefault) {
        if (typedValue == null) {
            typedValue = new TypedValue();
        }
        int color = colorDefault;
        // Any exception, or an attribute that does not resolve, leaves colorDefault as the result.
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null && theme.resolveAttribute(resid, typedValue, true)) {
                // Types 16..31 are inline integer/color values, type 3 is a reference
                if (typedValue.type < 16 || typedValue.type > 31) {
                    if (typedValue.type == 3) {
                        // The attribute points to a color resource, so the color is loaded from
                        // resources by its id.
                        color = context.getResources().getColor(typedValue.resourceId);
                    }
                } else {
                    color = typedValue.data;
                }
            }
        } catch (Exception e) {
        }
        return color;
    }

    @TargetApi(21)
    public static int getPrimaryColor(Context context, int colorDefault) {
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above this resolves the platform attribute with this numeric id;
            // earlier versions use the app's own R.attr.colorPrimary.
            return resolveColor(context, 16843827, colorDefault);
        }
        return resolveColor(context, R.attr.colorPrimary, colorDefault);
    }
}
