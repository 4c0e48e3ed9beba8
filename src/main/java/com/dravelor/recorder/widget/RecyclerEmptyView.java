/*
 * A single text view that draws its icon as a top compound drawable, so icon and message are
 * centred together without a separate layout. It sets match-parent layout params on itself so it
 * fills whatever list holds it.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;

/**
 * The empty / error view of an online list: an icon over a message, filling the list. Hosts set
 * the message and a click listener (retry).
 */
public class RecyclerEmptyView extends AppCompatTextView {

    public RecyclerEmptyView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(24f);
        // The doubled top padding moves the centred icon and text slightly below the middle.
        setPadding(padding, padding * 2, padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(getResources().getColor(R.color.color_empty_text_color));
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_videos, 0, 0);
        setCompoundDrawablePadding(DensityUtil.dpToPx(12f));
    }
}
