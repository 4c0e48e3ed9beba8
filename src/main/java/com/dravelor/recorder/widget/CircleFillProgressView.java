/*
 * View that shows progress as a pie: a filled background circle with a filled wedge on top.
 * Attributes from the CircleProgressView styleable set progress, maximum, border width, both
 * colours and a style. When the layout changes, updateArcRect fits the largest centred square
 * inside the padding, and onDraw paints the circle and then a wedge from 12 o'clock whose sweep is
 * progress over maximum: style 0 fills the done part, style 1 fills the rest after it.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.ViewUtils;

public class CircleFillProgressView extends View {

    private final static String TAG = CircleFillProgressView.class.getSimpleName();
    private int borderWidth;
    private int backgroundColor;
    private int progressColor;
    /**
     * Drawn as a fraction of maxProgress and stored as given.
     */
    private int progress;
    private int maxProgress;

    private Paint paint;
    private RectF viewRect;
    private RectF bounds;
    private RectF arcRect;
    /**
     * 0 draws the completed part, 1 the remaining part; any other value draws only the background
     * circle.
     */
    private int progressStyle = 0;

    public CircleFillProgressView(Context context) {
        this(context, null);
    }

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        Resources res = getResources();
        if (attrs != null) {
            TypedArray a = res.obtainAttributes(attrs,
                    R.styleable.CircleProgressView);

            // Indexes 0 to 5 are read, in order, into progress, maximum, border width, background
            // colour, progress colour and style.
            progress = a.getInt(0, 0);
            maxProgress = a.getInt(1, 100);

            // 边框的宽度
            int borderWidthId = a.getResourceId(2, -1);
            // getResourceId gives -1 when the attribute holds a literal instead of a reference, so
            // the literal is read directly, with 0 as the default.
            if (borderWidthId != -1) {
                borderWidth = res.getDimensionPixelSize(borderWidthId);
            } else {
                borderWidth = a.getDimensionPixelSize(
                        2, DensityUtil.dpToPx(0));
            }

            // 背景色
            int backgroundColorId = a
                    .getResourceId(3, -1);
            if (backgroundColorId != -1) {
                backgroundColor = res.getColor(backgroundColorId);
            } else {
                backgroundColor = a.getColor(
                        3, Color.WHITE);
            }

            // 进度颜色
            int progressColorId = a
                    .getResourceId(4, -1);
            if (progressColorId != -1) {
                progressColor = res.getColor(progressColorId);
            } else {
                progressColor = a.getColor(
                        4, Color.GRAY);
            }

            progressStyle = a.getInt(5, 0);

            a.recycle();
        } else {
            borderWidth = DensityUtil.dpToPx(0);
            maxProgress = 100;
            progress = 0;
            backgroundColor = Color.WHITE;
            progressColor = Color.GRAY;
        }

        // Allocated once here so layout and drawing reuse them.
        viewRect = new RectF();
        bounds = new RectF();
        arcRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateArcRect();
        }
    }

    private void updateArcRect() {
        RectF bounds = ViewUtils.getViewBounds(this);
        viewRect.set(bounds);
        // this.bounds keeps the same size moved to origin 0,0; onDraw uses its right and bottom
        // for the clip.
        this.bounds.set(viewRect);
        this.bounds.offset(-viewRect.left, -viewRect.top);

        float viewWidth = viewRect.width() - getPaddingLeft() - getPaddingRight();
        float viewHeight = viewRect.height() - getPaddingTop() - getPaddingBottom();

        float arcWidth;
        float arcHeight;
        // The diameter is the shorter content side; e.g. content 200x120 gives a 120 square placed
        // 40 px in from the left.
        if(viewWidth > viewHeight) {
            arcWidth = arcHeight = viewHeight;
        } else {
            arcWidth = arcHeight = viewWidth;
        }
        // Half the border width is inset on each side; e.g. a 120 square with border 10 gives 5 to
        // 115.
        arcRect.left = borderWidth / 2;
        arcRect.top = borderWidth / 2;
        arcRect.right = arcWidth - borderWidth / 2;
        arcRect.bottom = arcHeight - borderWidth / 2;
        arcRect.offset((viewWidth - arcWidth) / 2, (viewHeight - arcHeight)/2);

        // Re-setting the same progress requests a redraw with the new geometry.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = canvas.save();
        // Clips to the content area and moves the origin to the padding corner, because arcRect
        // was computed in content coordinates.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), bounds.right - getPaddingRight(),
                bounds.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(backgroundColor);
        canvas.drawOval(arcRect, paint);

        paint.setColor(progressColor);

        if(progressStyle == 0) {
            // Starts at -90 degrees (12 o'clock) and sweeps clockwise; e.g. 25 of 100 gives a 90
            // degree slice, and useCenter true closes it to the centre.
            canvas.drawArc(arcRect, -90, progress / (float) maxProgress * 360, true, paint);
        } else if(progressStyle == 1) {
            // Starts where the done part ends and sweeps the rest; e.g. 25 of 100 starts at 0
            // degrees and sweeps 270.
            canvas.drawArc(arcRect, -90F + progress / (float) maxProgress * 360F, (maxProgress - progress) / (float)maxProgress * 360F, true, paint);
        }

        canvas.restoreToCount(count);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Requests no redraw; the new maximum shows on the next draw, such as the one setProgress
     * triggers.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
