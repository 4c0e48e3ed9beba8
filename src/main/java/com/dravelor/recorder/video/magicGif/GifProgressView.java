/*
 * Draws a circular progress indicator: a dark filled disc and, once a non-negative progress is
 * set, a white percentage label centered in it with a white arc sweeping clockwise from twelve
 * o'clock. The paints are built once in the constructor. onSizeChanged derives the arc bounds and
 * text baseline from the view size, and onDraw uses them. setProgress stores the value and
 * requests a redraw with postInvalidate, so it may be called from a non-UI thread.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.TypefaceHelper;

public class GifProgressView extends View {
    /**
     * -1 means no progress yet; onDraw then paints only the disc, with no label or arc.
     */
    private int progress = -1;
    private int maxProgress = 100;

    private float textSize = DensityUtil.spToPx(11.0F);
    private int strokeWidth = DensityUtil.dpToPx(3.0F);
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;

    private RectF arcRect;
    private int textBaseline;

    public GifProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(TypefaceHelper.defaultTypeface);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF1A1A1A);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset the arc by half the stroke so it is not clipped at the edges
        int halfWidth = strokeWidth / 2;
        arcRect = new RectF(halfWidth, halfWidth, w - halfWidth, h - halfWidth);
        // Baseline that centers the text vertically
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // top is negative and bottom positive, so this puts the midpoint of the glyph box at h/2;
        // e.g. h=100, top=-12, bottom=3 gives 50+6-1.5=54.5, truncated to 54.
        textBaseline = (int) (h / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Center and radius come from the width alone, so the disc fills the view when width
        // equals height.
        int roundRadius = getWidth() / 2;
        canvas.drawCircle(roundRadius, roundRadius, roundRadius, fillPaint);

        if (progress >= 0) {
            // The label shows the raw progress value followed by %, not its fraction of
            // maxProgress.
            canvas.drawText(progress + "%", roundRadius, textBaseline, textPaint);
            // The float cast avoids integer division, which would give a zero sweep for any
            // progress below maxProgress; e.g. 25 of 100 sweeps 90 degrees from -90.
            canvas.drawArc(arcRect, -90, progress / (float) maxProgress * 360, false, strokePaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
