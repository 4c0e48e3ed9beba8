/*
 * Stand-in for the maker's com.ox.component RippleLinearLayout (not served by any registry): a LinearLayout that shows a
 * touch ripple (see RippleEffect) when it is clickable and enabled.
 */
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RippleLinearLayout extends LinearLayout {
    private final RippleEffect ripple = new RippleEffect(this);

    public RippleLinearLayout(Context context) {
        super(context);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Limits the ripple to the opaque area of the given drawable resource. */
    public void setMask(int drawableRes) {
        ripple.setMask(drawableRes != 0 ? ContextCompat.getDrawable(getContext(), drawableRes) : null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ripple.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ripple.draw(canvas);
    }
}
