/*
 * Adds a 16 dp edge gap above the first item and below the last item of a RecyclerView; the other
 * items get no offset.
 */
package com.dravelor.recorder.video.music;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


  /**
   * Converted from dp once, when the class is first loaded.
   */
  private static int largeSpacing = DensityUtil.dpToPx(27F);
  private static int dividerSpacing = DensityUtil.dpToPx(1.5F);
  private static int edgeSpacing = DensityUtil.dpToPx(16F);


  private int position;


  public SpaceItemDecoration(int position) {
    this.position = position;
  }


  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int index = parent.getChildLayoutPosition(view);
    int count = parent.getAdapter().getItemCount();

    // With 3 items, index 0 gets top 16 dp and index 2 gets bottom 16 dp. A single item gets both,
    // and a view without a layout position (-1) gets neither.
    if (index == 0) {
      outRect.top = edgeSpacing;
    }

    if (index == count - 1) {
      outRect.bottom = edgeSpacing;
    }
  }
}
