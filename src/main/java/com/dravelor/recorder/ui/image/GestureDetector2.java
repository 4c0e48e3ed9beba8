/*
 * Wraps the platform GestureDetector so that one-finger gestures reach a SimpleGestureListener
 * whose methods all default to not handled. The constructor builds an adapter that forwards each
 * platform callback and calls both fling methods for every fling. It also picks the callback
 * thread and the long-press setting; onTouchEvent then feeds events through.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps, double taps, long presses and flings of one finger. A fling is reported twice: onFling
 * and onFlingEvents, which gets the same events for listeners that want them unprocessed.
 */
public class GestureDetector2 {

    /**
     * Every default returns false or does nothing, so a subclass overrides only the gestures it
     * wants.
     */
    public static class SimpleGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onFlingEvents(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }
    }

    private final GestureDetector detector;

    /**
     * @param handler  the thread the callbacks run on; null for the caller's
     * @param longPress whether a long press is reported
     */
    public GestureDetector2(Context context, final SimpleGestureListener listener, Handler handler, boolean longPress) {
        GestureDetector.SimpleOnGestureListener inner = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A null first or last event ends the fling here, so neither listener method ever
                // sees a null.
                if (e1 == null || e2 == null) {
                    return false;
                }
                // onFlingEvents runs even when onFling has already handled the fling; the fling
                // counts as handled if either returns true.
                boolean handled = listener.onFling(e1, e2, velocityX, velocityY);
                return listener.onFlingEvents(e1, e2, velocityX, velocityY) || handled;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }
        };
        // Without a handler the platform detector uses the looper of the thread that builds it.
        detector = handler != null ? new GestureDetector(context, inner, handler) : new GestureDetector(context, inner);
        // When false, onLongPress is never called.
        detector.setIsLongpressEnabled(longPress);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
