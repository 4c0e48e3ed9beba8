/*
 * Draws a circular progress ring: a full background circle, with a coloured arc on top that starts
 * at the top and sweeps clockwise by the fraction progress/maxProgress. Sizes and colours are read
 * once from XML attributes in the constructor, with fixed defaults when no attribute set is given.
 * When layout changes, the arc rectangle is recomputed as the largest centred square inside the
 * padding, inset by half the stroke width, and a redraw is requested. onDraw clips and translates
 * to the padded area and paints with one shared stroke Paint, changing only its colour between the
 * two draws.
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

public class CircleProgressView extends View {
    private static final String TAG = CircleProgressView.class.getSimpleName();
    private int progress;
    private int maxProgress;
    private int strokeWidth;
    private int backgroundColor;
    private int progressColor;

    private RectF arcBounds;
    private RectF viewBounds;
    private RectF contentBounds;

    private Paint paint;


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }


    private void initAttributes(AttributeSet attrs) {
        final Resources res = getResources();
        if (attrs != null) {
            // Values are read by index 0 to 4 of the CircleProgressView styleable, so that
            // declaration's order must stay progress, max, stroke width, background colour,
            // progress colour.
            final TypedArray a = res.obtainAttributes(attrs, R.styleable.CircleProgressView);

            progress = a.getInt(0, 0);
            maxProgress = a.getInt(1, 100);
            // A resource reference is resolved explicitly through Resources; a literal value or a
            // missing attribute falls back to getDimensionPixelSize with the DensityUtil.dpToPx(2)
            // default.
            int strokeWidthResId = a.getResourceId(2, -1);
            if (strokeWidthResId != -1) {
                strokeWidth = res.getDimensionPixelSize(strokeWidthResId);
            } else {
                strokeWidth = a.getDimensionPixelSize(2, DensityUtil.dpToPx(2));
            }

            // Same pattern as the stroke width: a colour resource is resolved through Resources,
            // otherwise the literal colour or the grey default is used.
            int backgroundColorResId = a.getResourceId(3, -1);
            if (backgroundColorResId != -1) {
                backgroundColor = res.getColor(backgroundColorResId);
            } else {
                backgroundColor = a.getColor(3, 0xFF888888);
            }

            int progressColorResId = a.getResourceId(4, -1);
            if (progressColorResId != -1) {
                progressColor = res.getColor(progressColorResId);
            } else {
                progressColor = a.getColor(4, Color.WHITE);
            }

            // The TypedArray must be recycled once every value is read; nothing reads from it
            // afterwards.
            a.recycle();
        } else {
            // Mirrors the defaults the attribute path uses for missing attributes.
            strokeWidth = DensityUtil.dpToPx(2);
            maxProgress = 100;
            progress = 0;
            backgroundColor = 0xFF888888;
            progressColor = Color.WHITE;
        }

        viewBounds = new RectF();
        contentBounds = new RectF();
        arcBounds = new RectF();

        // One Paint serves both the background circle and the progress arc; stroke style keeps the
        // ring hollow, and round caps round the arc's ends.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

    }


    /**
     * Only stores the colour without invalidating, so it shows at the next redraw.
     */
    public void setProgressColor(int color) {
        progressColor = color;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds depend only on size and padding, so they are recomputed only when layout reports
        // a change.
        if (changed) {
            computeArcBounds();
        }
    }

    private void computeArcBounds() {
        final RectF viewBounds = ViewUtils.getViewBounds(this);
        this.viewBounds.set(viewBounds);
        contentBounds.set(this.viewBounds);
        // contentBounds keeps the view's size but moves to the origin, giving the local
        // coordinates onDraw clips to.
        contentBounds.offset(-this.viewBounds.left, -this.viewBounds.top);
        float viewWidth = this.viewBounds.width() - getPaddingLeft() - getPaddingRight();
        float viewHeight = this.viewBounds.height() - getPaddingTop() - getPaddingBottom();
        float width, height;
        // The square side is the smaller padded dimension, e.g. a 200x120 padded area gives a
        // 120x120 square.
        if (viewWidth > viewHeight) {
            width = viewHeight;
            height = viewHeight;
        } else {
            width = viewWidth;
            height = viewWidth;
        }

        // Insetting by half the stroke keeps the stroke inside the square; strokeWidth / 2 is
        // integer division, so a 5 px stroke insets by 2.
        this.arcBounds.left = strokeWidth / 2;
        this.arcBounds.top = strokeWidth / 2;
        this.arcBounds.right = width - strokeWidth / 2;
        this.arcBounds.bottom = height - strokeWidth / 2;
        // Centres the square in the padded area: 200x120 with side 120 gives an offset of (40, 0).
        this.arcBounds.offset((viewWidth - width) / 2, (viewHeight - height) / 2);
        // Re-applies the current progress so invalidate runs with the new bounds.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = canvas.save();
        // Clip to the padded rectangle in view-local coordinates, then move the origin to the
        // padding corner, since arcBounds is measured from there.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), contentBounds.right - getPaddingRight(), contentBounds.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(backgroundColor);
        canvas.drawOval(arcBounds, paint);

        paint.setColor(progressColor);
        // -90 degrees is twelve o'clock; 25 of 100 sweeps 90 degrees. The float cast matters,
        // since integer division would give zero sweep for any progress below max.
        canvas.drawArc(arcBounds, -90, 360 * ((float) progress / maxProgress), false, paint);

        // Undoes the clip and translation so the framework's later drawing is unaffected.
        canvas.restoreToCount(count);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Does not redraw; the new maximum applies on the next draw.
     */
    public void setMaxProgress(int max) {
        this.maxProgress = max;
    }

    /**
     * No range check is made; the value goes straight into the sweep calculation in onDraw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }


}
