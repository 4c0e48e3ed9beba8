/*
 * Stand-in for the maker's com.ox.component RippleTextView (not served by any registry): a TextView that shows a
 * touch ripple (see RippleEffect) when it is clickable and enabled.
 */
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RippleTextView extends TextView {
    private final RippleEffect ripple = new RippleEffect(this);

    public RippleTextView(Context context) {
        super(context);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public void draw(Canvas canvas) {
        super.draw(canvas);
        ripple.draw(canvas);
    }
}
