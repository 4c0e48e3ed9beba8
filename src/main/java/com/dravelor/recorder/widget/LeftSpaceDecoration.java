/*
 * Adds the same configured left offset in pixels to every RecyclerView item, whatever its
 * position, leaving the other three offsets as they come.
 */
package com.dravelor.recorder.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeftSpaceDecoration extends RecyclerView.ItemDecoration {
    private int leftSpace;

    public LeftSpaceDecoration(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = leftSpace;
    }
}
