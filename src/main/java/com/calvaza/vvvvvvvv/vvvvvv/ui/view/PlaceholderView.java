/*
 * Adds no behavior to AppCompatTextView. The one- and two-argument constructors chain to the
 * three-argument one, with null attributes and default style 0.
 */
package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 占位的View
 */
public class PlaceholderView extends AppCompatTextView {
    public PlaceholderView(Context context) {
        this(context, null);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
