/*
 * Gives every RecyclerView item a bottom gap of the configured pixel count, with 22dp more under
 * the item at adapter position 0.
 */
package com.dravelor.recorder.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;

public class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpace;

    public BottomSpaceDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        parent.getAdapter();
        // A view with no adapter position reports -1 and gets only the plain gap; with bottomSpace
        // 10, other items get 10px while item 0 gets 10 plus 22dp in pixels.
        if (position == 0){
            outRect.bottom = bottomSpace + DensityUtil.dpToPx(22f);
        }else {
            outRect.bottom = bottomSpace;
        }
    }
}
