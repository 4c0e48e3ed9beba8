/*
 * RecyclerView decoration that adds vertical gaps between items based on adapter position and view
 * type.
 */
package com.dravelor.recorder.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int viewType = adapter.getItemViewType(itemPosition);
        // view types 0 and 2 get no top spacing
        if(viewType != 0 && viewType != 2) {
            outRect.top = spacing;
        }
        // The last item also gets spacing below it.
        if(itemPosition == adapter.getItemCount() - 1) {
            outRect.bottom = spacing;
        }
        // Positions 0 to 2 override the top gap whatever their view type, because these later
        // assignments win; in a two-item list, item 1's bottom becomes 8 dp instead of spacing.
        if(itemPosition == 0) {
            outRect.top = spacing - DensityUtil.dpToPx(6);
        }
        if(itemPosition == 1) {
            outRect.top = spacing - DensityUtil.dpToPx(8);
            outRect.bottom = DensityUtil.dpToPx(8);
        }
        if(itemPosition == 2) {
            outRect.top = spacing - DensityUtil.dpToPx(2);
        }
    }

}
