/*
 * Wraps the platform ScaleGestureDetector and passes this wrapper, instead of the platform
 * detector, to a ScaleListener. Touch events go straight through, and the focus and scale getters
 * read the platform detector, so they hold values for the event last handled.
 */
package com.dravelor.recorder.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger pinch detection: the focus point between the fingers and the scale factor since the
 * previous event.
 */
public class ScaleDetector {

    /**
     * By default a pinch is accepted at begin, and onScale returning false makes the platform keep
     * the factor growing from the last event that returned true.
     */
    public abstract static class ScaleListener {
        public boolean onScaleBegin(ScaleDetector detector) {
            return true;
        }

        public boolean onScale(ScaleDetector detector) {
            return false;
        }

        public void onScaleEnd(ScaleDetector detector) {
        }
    }

    private final ScaleGestureDetector detector;

    public ScaleDetector(Context context, final ScaleListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                return listener.onScale(ScaleDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                return listener.onScaleBegin(ScaleDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(ScaleDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }

    /**
     * Relative to the previous accepted scale event; 1.0 means no change, above 1 fingers
     * spreading.
     */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }
}
