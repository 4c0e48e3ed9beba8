/*
 * A ViewPager whose paging can be switched off: while canScroll is false it neither handles nor
 * intercepts touches, which leaves them to its children.
 */
package com.dravelor.recorder.ui.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public GalleryViewPager(Context v) {
        super(v);
    }

    public GalleryViewPager(Context v, AttributeSet m) {
        super(v, m);
    }

    public void setCanScroll(boolean v) {
        canScroll = v;
    }

    @Override
    public boolean onTouchEvent(MotionEvent v) {
       // Any exception from ViewPager's own handling is reported as an unhandled event instead of
       // propagating.
       try {
           return this.canScroll ? super.onTouchEvent(v) : false;
       } catch (Exception s) {
           return false;
       }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent v) {
        try {
            return this.canScroll ? super.onInterceptTouchEvent(v) : false;
        } catch (Exception s) {
            return false;
        }
    }
}
