/*
 * Turns touch events into start and end calls on a SwipeListener; swiping records that a down has
 * been seen whose end is still to come.
 */
package com.dravelor.recorder.ui.image;

import android.view.MotionEvent;

/**
 * Reports where a one-finger swipe starts (finger down) and ends (finger up or cancel).
 */
public class SwipeDetector {

    public interface SwipeListener {
        void onSwipeStart(MotionEvent event);

        void onSwipeEnd(MotionEvent event);
    }

    private final SwipeListener listener;
    private boolean swiping;

    public SwipeDetector(SwipeListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = true;
                listener.onSwipeStart(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no open swipe is still consumed but not reported, so each
                // start gets at most one end.
                if (swiping) {
                    swiping = false;
                    listener.onSwipeEnd(event);
                }
                return true;
            default:
                // Other actions, such as moves, are consumed only while a swipe is open.
                return swiping;
        }
    }
}
