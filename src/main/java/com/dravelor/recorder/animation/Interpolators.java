package com.dravelor.recorder.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Interpolators for the widgets' animations.
 */
public class Interpolators {

    /**
     * A cubic Bezier easing curve from (0, 0) to (1, 1) with the control points (x1, y1) and
     * (x2, y2), as in CSS cubic-bezier(). The y values may leave 0..1 for an overshoot.
     */
    public static Interpolator cubicBezier(float x1, float y1, float x2, float y2) {
        return PathInterpolatorCompat.create(x1, y1, x2, y2);
    }
}
