/*
 * Draws a thin bar with two filled rectangles: a background marking the range between the two
 * handle positions the selector reports, and a progress rectangle painted over it. As a
 * RangeListener it gets init, change, press and release events, and each one rebuilds the
 * background from the handle index and its 0 to 100 position, then resets progress to zero width.
 * updateProgressRect reads the background's edges, so a range event must come before it is called.
 */
package com.dravelor.recorder.video.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.listener.RangeListener;

public class ProgressBarView extends View implements RangeListener {

    /**
     * Set by onMeasure; a range event that arrives before the first measure sees 0 and builds a
     * zero-width background.
     */
    private int width;

    private final Paint backgroundPaint = new Paint();
    private Rect backgroundRect;
    private final Paint progressPaint = new Paint();
    private Rect progressRect;

    /**
     * Bar thickness from a dimension resource; both rectangles span 0 to this value vertically,
     * ignoring padding.
     */
    private int lineHeight;

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        int progress_color = ContextCompat.getColor(getContext(), R.color.progress_color);
        int background_progress_color = ContextCompat.getColor(getContext(), R.color.background_progress_color);
        lineHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.progress_video_line_height);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(background_progress_color);

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progress_color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        int height = resolveSizeAndState(getPaddingBottom() + getPaddingTop() + lineHeight, heightMeasureSpec, 1);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so that progress paints over it.
        drawBackground(canvas);
        drawProgress(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundRect != null) {
            canvas.drawRect(backgroundRect, backgroundPaint);
        }
    }

    private void drawProgress(Canvas canvas) {
        if (progressRect != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    @Override
    public void onRangeInit(VideoLengthSelector scaleSelector, int index, float rangePos) {
        updateBackgroundRect(index, rangePos);
    }

    @Override
    public void onRangeChanged(VideoLengthSelector scaleSelector, int index, float rangePos) {
        updateBackgroundRect(index, rangePos);
    }

    @Override
    public void onRangePressed(VideoLengthSelector scaleSelector, int index, float rangePos) {
        updateBackgroundRect(index, rangePos);
    }

    @Override
    public void onRangeReleased(VideoLengthSelector scaleSelector, int index, float rangePos) {
        updateBackgroundRect(index, rangePos);
    }

    private void updateBackgroundRect(int index, float rangePos) {
        if (backgroundRect == null) {
            // First event only: start from the full width, so the edge this event does not move
            // keeps the bar's end.
            backgroundRect = new Rect(0, 0, width, lineHeight);
        }
        // Percent to pixels: with width 1000 and rangePos 25, x is 250.
        int x = (int) (width * rangePos / 100f);
        // Index 0 moves the left edge and keeps the right; any other index moves the right edge
        // and keeps the left.
        if (index == 0) {
            backgroundRect = new Rect(x, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        } else {
            backgroundRect = new Rect(backgroundRect.left, backgroundRect.top, x, backgroundRect.bottom);
        }
        updateProgressRect(0, 0, 0);
    }

    public void updateProgressRect(int width, int height, float percent) {
        if (percent == 0) {
            progressRect = new Rect(0, backgroundRect.top, 0, backgroundRect.bottom);
        } else {
            // The right edge is measured from the bar's own left end, but the rectangle starts at
            // the background's left: width 1000, percent 40 and a background left of 250 give a
            // rectangle from 250 to 400.
            int x = (int) (this.width * percent / 100f);
            progressRect = new Rect(backgroundRect.left, backgroundRect.top, x, backgroundRect.bottom);
        }
        invalidate();
    }

}
