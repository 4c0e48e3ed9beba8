/*
 * Reads a fixed set of view attributes from a style resource and sets them on a view after it has
 * been inflated.
 */
package com.dravelor.recorder.theme;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Applies a style resource to a view that already exists.
 */
public class ViewUtils {

    /**
     * applyStyle reads these by index position, so reordering the array means changing those
     * indexes too.
     */
    private static final int[] STYLE_ATTRS = {
            android.R.attr.background,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.minWidth,
            android.R.attr.minHeight,
    };

    /**
     * Takes the background, paddings and minimum sizes the style sets; what it leaves out stays
     * as it is.
     */
    public static void applyStyle(View view, int styleRes) {
        // A null view or a 0 style does nothing.
        if (view == null || styleRes == 0) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(styleRes, STYLE_ATTRS);
        try {
            if (a.hasValue(0)) {
                setBackground(view, a.getDrawable(0));
            }
            // Starting from the view's present padding keeps it for any side the style leaves out.
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            if (a.hasValue(1)) {
                // The general padding sets all four sides first, then each side attribute
                // overrides its own side. Padding 8 with paddingLeft 4 gives left 4 and 8 on the
                // other sides.
                left = top = right = bottom = a.getDimensionPixelSize(1, 0);
            }
            left = a.getDimensionPixelSize(2, left);
            top = a.getDimensionPixelSize(3, top);
            right = a.getDimensionPixelSize(4, right);
            bottom = a.getDimensionPixelSize(5, bottom);
            view.setPadding(left, top, right, bottom);
            if (a.hasValue(6)) {
                // Minimum sizes are set only when the style has them, since the fallback 0 would
                // otherwise reset them.
                view.setMinimumWidth(a.getDimensionPixelSize(6, 0));
            }
            if (a.hasValue(7)) {
                view.setMinimumHeight(a.getDimensionPixelSize(7, 0));
            }
        } finally {
            a.recycle();
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
