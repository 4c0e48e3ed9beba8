/*
 * ViewPager whose swiping can be switched off: while paging is disabled it neither intercepts nor
 * consumes touches, so they reach its children.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PreViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public PreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any Throwable from ViewPager's own handling is printed and swallowed, and the event is
        // then reported as not handled.
        try{
            if (this.pagingEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
        }catch(Throwable ee){
            ee.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            if (this.pagingEnabled) {
                return super.onTouchEvent(ev);
            }
        }catch(Throwable ee){
            ee.printStackTrace();
        }
        return false;
    }
}
