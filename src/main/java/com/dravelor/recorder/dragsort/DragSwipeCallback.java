/*
 * ItemTouchHelper callback that chooses drag and swipe directions from the RecyclerView's layout
 * manager and forwards moves, swipes and the end of a gesture to a Listener as adapter positions.
 * Long-press dragging and swipe gestures are both reported as off.
 */
package com.dravelor.recorder.dragsort;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import android.support.v7.widget.helper.ItemTouchHelper;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    /**
     * Never changed in this class, so isLongPressDragEnabled and isItemViewSwipeEnabled always
     * return false.
     */
    private boolean longPressDragEnabled = false;
    private boolean swipeEnabled = false;

    public DragSwipeCallback(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        /**
         * 当两个Item位置互换的时候被回调
         *
         * @param srcPosition  拖拽到目标Item的position
         * @param targetPosition 目标Item的position
         * @return 开发者处理了操作应该回true, 否则false
         */
        boolean onMove(int srcPosition, int targetPosition);

        /**
         * 当某个item被侧滑时回调
         * @param position 侧滑item的位置
         */
        void onSwiped(int position);

        /**
         * 清除状态回调
         */
        void onClear();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    private Listener listener;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 设置拖拽和侧滑方向
        if (layoutManager instanceof GridLayoutManager) {
            // Grids only drag, with flag value 15, and never swipe; this check must come before
            // the LinearLayoutManager one because GridLayoutManager is a subclass of it.
            dragFlags = 15;
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Horizontal lists use the vertical values swapped: drag 12 and swipe 3 here, drag
                // 3 and swipe 12 for vertical.
                dragFlags = 12;
                swipeFlags = 3;
            } else if (orientation == LinearLayoutManager.VERTICAL){
                swipeFlags = 12;
                dragFlags = 3;
            }
        } else {
            // Other layout managers get 0, allowing no movement; a linear manager with another
            // orientation instead ends with both flags 0.
            return 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Without a listener the move is refused by returning false.
        return listener != null ? listener.onMove(srcHolder.getAdapterPosition(), targetHolder.getAdapterPosition()) : false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        if (listener != null) {
            listener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The superclass runs first; onClear is sent only when the new action state is 0.
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == 0) {
            if (listener != null) {
                listener.onClear();
            }
        }
    }

}
