/*
 * Looks up the platform status_bar_height dimension and adds it to the top padding of the first
 * child of the activity's content frame.
 */
package com.dravelor.recorder.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screens drawn under a transparent status bar (ImmersionBar.transparentStatusBar): their
 * content is moved down by the status bar height so the top panel stays below it.
 */
public class ActivityUtils {

    public static void setup(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Must run after setContentView; before that the content frame has no child and nothing
        // changes.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View root = content.getChildAt(0);
        int statusBarHeight = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, so the padding is left
        // unchanged.
        if (resId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        // The height is added to the existing padding, so calling setup twice shifts the content
        // down twice.
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + statusBarHeight,
                root.getPaddingRight(), root.getPaddingBottom());
    }
}
