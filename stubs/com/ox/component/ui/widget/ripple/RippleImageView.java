/*
 * Stand-in for the maker's com.ox.component RippleImageView (not served by any registry): a ImageView that shows a
 * touch ripple (see RippleEffect) when it is clickable and enabled.
 */
package com.ox.component.ui.widget.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RippleImageView extends ImageView {
    private final RippleEffect ripple = new RippleEffect(this);

    public RippleImageView(Context context) {
        super(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
