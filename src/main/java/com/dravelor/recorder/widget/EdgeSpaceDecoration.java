/*
 * Sets horizontal offsets for RecyclerView items: item 0 gets 16dp on its left, every other item
 * the configured edge space, and the last item also 16dp on its right.
 */
package com.dravelor.recorder.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;

public class EdgeSpaceDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpace;

    public EdgeSpaceDecoration(int edgeSpace) {
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != 0){
            outRect.left = edgeSpace;
        }else {
            outRect.left = DensityUtil.dpToPx(16f);
        }
        // A one-item list matches both checks and gets 16dp on each side; the right offset is
        // otherwise left untouched.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = DensityUtil.dpToPx(16f);
        }
    }
}
