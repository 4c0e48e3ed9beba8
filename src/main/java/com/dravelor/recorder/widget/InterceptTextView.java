/*
 * An AppCompat text view that turns off horizontal scrolling when created, so its text wraps to
 * the view's width.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class InterceptTextView extends AppCompatTextView {

    public InterceptTextView(Context context) {
        this(context, null);
    }

    public InterceptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontallyScrolling(false);
    }
}
