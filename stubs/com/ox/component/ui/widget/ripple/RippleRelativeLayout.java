/*
 * Stand-in for the maker's com.ox.component RippleRelativeLayout (not served by any registry): a RelativeLayout that shows a
 * touch ripple (see RippleEffect) when it is clickable and enabled.
 */
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleRelativeLayout extends RelativeLayout {
    private final RippleEffect ripple = new RippleEffect(this);

    public RippleRelativeLayout(Context context) {
        super(context);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEffectEnabled(boolean enabled) {
        ripple.setEnabled(enabled);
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
