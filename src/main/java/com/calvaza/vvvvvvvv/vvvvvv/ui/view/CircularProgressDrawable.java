package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.vvvvvvvvvvv.vvvvvvvv.vvvvvv.R;

/**
 * Round progress for ProgressView. Mode 0 (determinate) draws an arc for the progress (0 to 1)
 * over a lighter one for the secondary progress; mode 1 (indeterminate) turns a growing and
 * shrinking arc while running.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    private static final long FRAME_DELAY = 16;
    private static final long CYCLE = 1333;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int color;
    private float strokeSize;
    private int progressMode = MODE_DETERMINATE;
    private float progress;
    private float secondaryProgress;
    private boolean running;
    private long startTime;

    CircularProgressDrawable(Context context, int styleRes) {
        float density = context.getResources().getDisplayMetrics().density;
        strokeSize = 4 * density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        color = a.getColor(0, 0xFF2196F3);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        applyStyle(context, styleRes);
    }

    /** Takes the progress mode the style sets. */
    public void applyStyle(Context context, int styleRes) {
        if (styleRes == 0) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.ProgressView);
        if (a.hasValue(R.styleable.ProgressView_pv_progressMode)) {
            setProgressMode(a.getInteger(R.styleable.ProgressView_pv_progressMode, progressMode));
        }
        a.recycle();
        invalidateSelf();
    }

    public int getProgressMode() {
        return progressMode;
    }

    public void setProgressMode(int mode) {
        if (progressMode != mode) {
            progressMode = mode;
            invalidateSelf();
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float percent) {
        progress = Math.min(1f, Math.max(0f, percent));
        invalidateSelf();
    }

    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(float percent) {
        secondaryProgress = Math.min(1f, Math.max(0f, percent));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height()) - strokeSize;
        if (size <= 0) {
            return;
        }
        oval.set(b.exactCenterX() - size / 2f, b.exactCenterY() - size / 2f,
                b.exactCenterX() + size / 2f, b.exactCenterY() + size / 2f);
        paint.setStrokeWidth(strokeSize);
        if (progressMode == MODE_INDETERMINATE) {
            if (!running) {
                return;
            }
            float t = ((SystemClock.uptimeMillis() - startTime) % CYCLE) / (float) CYCLE;
            float sweep = 20f + 250f * (float) Math.sin(Math.PI * t);
            float start = 360f * ((SystemClock.uptimeMillis() - startTime) % (CYCLE * 2)) / (CYCLE * 2) * 2f - 90f;
            paint.setColor(color);
            canvas.drawArc(oval, start, sweep, false, paint);
        } else {
            if (secondaryProgress > 0) {
                paint.setColor(Color.argb(Color.alpha(color) / 3, Color.red(color), Color.green(color), Color.blue(color)));
                canvas.drawArc(oval, -90f, 360f * secondaryProgress, false, paint);
            }
            if (progress > 0) {
                paint.setColor(color);
                canvas.drawArc(oval, -90f, 360f * progress, false, paint);
            }
        }
    }

    /** One animation frame: redraw, and ask for the next one while running. */
    void runScheduledUpdate() {
        if (!running) {
            return;
        }
        invalidateSelf();
        scheduleSelf(new DrawableStarter(this), SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(new DrawableStarter(this), SystemClock.uptimeMillis() + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final Context context;
        private final int styleRes;

        public Builder(Context context, int styleRes) {
            this.context = context;
            this.styleRes = styleRes;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(context, styleRes);
        }
    }
}
