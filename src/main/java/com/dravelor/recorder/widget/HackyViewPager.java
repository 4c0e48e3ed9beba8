/*
 * A ViewPager that catches IllegalArgumentException thrown while deciding whether to intercept a
 * touch event and reports the event as not intercepted. It also stores a GestureDetector that
 * callers can set and read.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child view that was receiving it.
            return false;
        }
    }

}
