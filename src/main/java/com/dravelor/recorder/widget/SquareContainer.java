/*
 * A RelativeLayout whose height is limited to its width: onMeasure keeps the width spec but swaps
 * the height spec for an AT_MOST bound equal to that width.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareContainer extends RelativeLayout {

	public SquareContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST));
	}

}
