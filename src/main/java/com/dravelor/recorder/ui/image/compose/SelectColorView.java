/*
 * Forwards the raw screen x of each touch to an optional listener. A down goes to onDown, a move
 * goes to onMove, and every other action goes to onUp.
 */
package com.dravelor.recorder.ui.image.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SelectColorView extends View {

    private SelectColorListener listener;

    public SelectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onDown(event.getRawX());
            }
            // Returning true on down claims the gesture, so later move and up events keep coming
            // to this view.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (listener != null) {
                listener.onMove(event.getRawX());
            }
        } else {
            if (listener != null) {
                listener.onUp(event.getRawX());
            }
        }

        // Move and all other actions take their return value from the default View handling.
        return super.onTouchEvent(event);
    }

    public void setListener(SelectColorListener listener) {
        this.listener = listener;
    }
}
