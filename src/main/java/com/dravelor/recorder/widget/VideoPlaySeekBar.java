/*
 * A touch seek bar that keeps a ProgressBar, handed in through setProgressBar, in step with the
 * finger and places its first child, the thumb image, over the matching point of the track. seekTo
 * maps touch x to progress, setProgress pushes it into the ProgressBar and requests layout, and
 * onLayout then places the thumb from the ProgressBar's current values. Until a ProgressBar is
 * set, touches and setProgress change nothing.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dravelor.recorder.R;

public class VideoPlaySeekBar extends ViewGroup{
    private boolean released = true;
    private float touchX;
    private OnSeekBarListener seekListener;
    private ProgressBar progressBar;
    private int padding;

    public VideoPlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlaySeekBar);
        // Attribute index 0 is the inset in pixels at each end of the track.
        padding = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The thumb's center sits at padding + track width * progress / max, centered vertically:
        // width 500, padding 20, progress 50 of 100 and a 40px thumb put its center at 250 and
        // left edge at 230. Only child 0 is placed here.
        if (progressBar != null && getChildCount() > 0) {
            float max = progressBar.getMax();
            float progress = progressBar.getProgress();
            View image = getChildAt(0);
            float progressWidth = getMeasuredWidth() - 2 * padding;
            int imgLeft = (int) (progressWidth *
                    (progress / max) - image.getMeasuredWidth() / 2 + padding);
            int imgTop = (getMeasuredHeight() - image.getMeasuredHeight()) / 2;
            image.layout(imgLeft, imgTop, imgLeft + image.getMeasuredWidth(), imgTop + image.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets progress of SeekBar
     *
     * @param progress Progress value
     */
    public void setProgress(int progress) {
        // The listener gets the value exactly as passed in, even outside the range the ProgressBar
        // keeps.
        if (progressBar != null) {
            progressBar.setProgress(progress);
            requestLayout();
            if (seekListener != null) {
                seekListener.onProgressChanged(progress);
            }
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    private void handleTouch(MotionEvent event) {
        if (progressBar != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // released stays false from down until up or cancel, so isReleased tells
                    // callers whether a finger is on the bar.
                    released = false;
                    seekTo(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    seekTo(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    released = true;
                    break;
            }
        }
    }

    /**
     * Seeking {@link ProgressBar} by event
     *
     * @param event {@link MotionEvent}
     */
    private void seekTo(MotionEvent event) {
        // The inverse of onLayout's placement: with the numbers there, x 250 gives 100 * (230 /
        // 460) = 50, and a touch left of the padding gives a negative value.
        float max = progressBar.getMax();
        float progressWidth = getMeasuredWidth() - 2 * padding;
        touchX = event.getX();
        int seekLocation = (int) (max * ((touchX - padding) / progressWidth));
        setProgress(seekLocation);
    }

    /**
     * Sets {@link OnSeekBarListener}
     *
     * @param listener {@link OnSeekBarListener}
     */
    public void setOnSeekBarListener(OnSeekBarListener listener) {
        this.seekListener = listener;
    }

    public boolean isReleased() {
        return released;
    }

    public interface OnSeekBarListener {
        void onProgressChanged(int progress);
    }
}
