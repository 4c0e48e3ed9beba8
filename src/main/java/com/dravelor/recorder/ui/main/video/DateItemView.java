/*
 * A LinearLayout that adds no behaviour of its own; only the constructor used when inflating from
 * XML with attributes exists.
 */
package com.dravelor.recorder.ui.main.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DateItemView extends LinearLayout {
    public DateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
