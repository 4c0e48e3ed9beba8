/*
 * Part of the stand-in for the maker's com.ox.graffiti widgets (not served by any registry): reads
 * the widgets' own layout attributes (app:color, app:type, app:image, app:brushWidth) by name from
 * the res-auto namespace, so they work from XML without a styleable.
 */
package com.ox.graffiti;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

final class Attrs {
    static final String NS = "http://schemas.android.com/apk/res-auto";

    private Attrs() {
    }

    static int getInt(AttributeSet attrs, String name, int def) {
        return attrs == null ? def : attrs.getAttributeIntValue(NS, name, def);
    }

    static int getResource(AttributeSet attrs, String name, int def) {
        return attrs == null ? def : attrs.getAttributeResourceValue(NS, name, def);
    }

    /** A colour given as a literal (#rrggbb, #aarrggbb) or as a @color reference. */
    static int getColor(Context context, AttributeSet attrs, String name, int def) {
        if (attrs == null) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) {
            return context.getResources().getColor(res);
        }
        return attrs.getAttributeIntValue(NS, name, def);
    }

    /** A dimension given as a literal ("12dp", "8px", "6") or as a @dimen reference, in px. */
    static float getDimension(Context context, AttributeSet attrs, String name, float def) {
        if (attrs == null) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) {
            return context.getResources().getDimension(res);
        }
        String value = attrs.getAttributeValue(NS, name);
        if (value == null) {
            return def;
        }
        value = value.trim();
        int unit = TypedValue.COMPLEX_UNIT_PX;
        String[][] units = {{"dip", "dp"}, {"dp", "dp"}, {"sp", "sp"}, {"px", "px"}};
        for (String[] u : units) {
            if (value.endsWith(u[0])) {
                value = value.substring(0, value.length() - u[0].length());
                unit = "sp".equals(u[1]) ? TypedValue.COMPLEX_UNIT_SP
                        : "dp".equals(u[1]) ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX;
                break;
            }
        }
        try {
            return TypedValue.applyDimension(unit, Float.parseFloat(value), context.getResources().getDisplayMetrics());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static float dp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
