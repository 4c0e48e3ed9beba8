/*
 * A RecyclerView that pauses Glide image requests while the list is being dragged or is settling
 * and resumes them when scrolling stops. Each constructor registers the listener that does this.
 * It also estimates the vertical scroll offset from the first visible item.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import com.bumptech.glide.Glide;

public class LazyRecyclerView extends RecyclerView
{
    public LazyRecyclerView(Context context)
    {
        super(context);
        addScrollListener();
    }

    public LazyRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        addScrollListener();
    }

    public LazyRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Every constructor registers the scroll listener.
        addScrollListener();
    }

    private void addScrollListener()
    {
        addOnScrollListener(new ScrollListener());
    }

    /**
     * Requires a LinearLayoutManager and assumes every item has the first visible item's height:
     * at position 3 with height 100 and top -40, the result is 3 * 100 - (-40) = 340.
     */
    public int getScrollYDistance()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition() ;// 此处后面可能有几个View是完全显示的，所以可以调用另外的方法
        View view = layoutManager.findViewByPosition(firstVisiblePosition);
        // Returns 0 when no view is laid out for that position, for example when the list is
        // empty.
        if (view == null) {
            return 0;
        }
        int itemHeight = view.getHeight();
        int top = view.getTop();
        return firstVisiblePosition * itemHeight - top;
    }


    /**
     * An inner class, so getContext() here reads the enclosing view's context.
     */
    private class ScrollListener extends OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy)
        {
            super.onScrolled(rv, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            // Any Exception thrown by the Glide calls below is caught and ignored, so a failed
            // pause or resume never stops scroll handling.
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState)
            {
                case RecyclerView.SCROLL_STATE_IDLE: //静止，没有滚动
                    try{
                        if(getContext()!=null){
                            Glide.with(getContext()).resumeRequests();
                        }
                    }catch (Exception e){
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING: //正在被外部拖拽,一般为用户正在用手指滚动
                    try{
                        if(getContext()!=null){
                            Glide.with(getContext()).pauseRequests();
                        }
                    }catch (Exception e){
                    }
                    break;
                // Settling after a fling is treated like dragging, so requests stay paused until
                // the list comes to rest.
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try{
                        if(getContext()!=null){
                            Glide.with(getContext()).pauseRequests();
                        }
                    }catch (Exception e){
                    }
                    break;
            }
        }
    }
}
