/*
 * A FrameLayout holding one centred, indeterminate ProgressBar. It stays hidden until show() is
 * called.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A centred spinner shown while something loads: show() makes it visible, hide() hides it.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts as GONE, so it takes no layout space until shown.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Brings the view above its siblings in the same parent, so the spinner is drawn over
        // content added after it.
        bringToFront();
    }

    public void hide() {
        setVisibility(GONE);
    }
}
