/*
 * Returns a view's rectangle in its window's coordinates, built from the view's position in the
 * window plus its current width and height.
 */
package com.dravelor.recorder.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewUtils {

  public static RectF getViewBounds(View view) {
    int[] loc = new int[2];
    view.getLocationInWindow(loc);
    int x = loc[0];
    int y = loc[1];
    // Width and height are the laid-out size, so before layout both are 0 and the rectangle is
    // empty.
    return new RectF(x, y, x + view.getWidth(), y + view.getHeight());
  }
}
