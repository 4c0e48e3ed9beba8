/*
 * Tracks the line through the first two pointers and reports how far it turns. A second finger
 * going down starts tracking; moves must first turn the line by five degrees before
 * onRotationBegin is called, and after that each move reports the turn since the previous report
 * through getAngle. Any finger lifting, or a cancel, ends the gesture, calls onRotationEnd and
 * sets the angle back to zero.
 */
package com.dravelor.recorder.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation detection. getAngle() is the turn in degrees (clockwise positive) of the
 * line between the first two fingers since the previous report.
 */
public class RotationDetector {

    public interface RotationListener {
        boolean onRotationBegin(RotationDetector detector);

        boolean onRotation(RotationDetector detector);

        void onRotationEnd(RotationDetector detector);
    }

    /** Turn (degrees) before a rotation counts as started. */
    private static final float START_THRESHOLD = 5f;

    private final RotationListener listener;
    private boolean tracking;
    private boolean inProgress;
    private float lastAngle;
    private float startAngle;
    private float angle;

    public RotationDetector(Context context, RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * atan2 of pointer 1 relative to pointer 0, in -180 to 180 degrees; screen y grows downward,
     * so a growing angle is a clockwise turn.
     */
    private static float lineAngle(MotionEvent e) {
        double dx = e.getX(1) - e.getX(0);
        double dy = e.getY(1) - e.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Maps a difference into -180 to 180 so crossing the atan2 seam gives the short turn: 170 -
     * (-170) = 340 becomes -20.
     */
    private static float normalize(float d) {
        while (d > 180f) d -= 360f;
        while (d < -180f) d += 360f;
        return d;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts tracking; a third finger does not restart it.
                if (event.getPointerCount() == 2) {
                    tracking = true;
                    inProgress = false;
                    startAngle = lastAngle = lineAngle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() >= 2) {
                    float current = lineAngle(event);
                    if (!inProgress) {
                        // Measured from the angle where tracking began, so slow turning still adds
                        // up to the threshold.
                        float turned = normalize(current - startAngle);
                        if (Math.abs(turned) >= START_THRESHOLD) {
                            angle = turned;
                            lastAngle = current;
                            // If the listener declines, inProgress stays false and later moves
                            // past the threshold call onRotationBegin again.
                            inProgress = listener.onRotationBegin(this);
                        }
                    } else {
                        // Incremental: the turn since the last report, not since the start.
                        angle = normalize(current - lastAngle);
                        lastAngle = current;
                        listener.onRotation(this);
                    }
                }
                break;
            // Lifting any one finger ends the gesture, even with three down, and tracking resumes
            // only when the pointer count returns to exactly two.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (inProgress) {
                        inProgress = false;
                        angle = 0;
                        listener.onRotationEnd(this);
                    }
                }
                break;
            default:
                break;
        }
        // Always claims the event, whether or not a rotation is running.
        return true;
    }
}
