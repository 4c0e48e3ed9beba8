package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.vvvvvvvvvvv.vvvvvvvv.vvvvvv.R;

/**
 * What the round and the bar progress of ProgressView share: the accent colour, the stroke size,
 * the progress mode the style sets, the progress values (0 to 1) and the running animation.
 */
abstract class ProgressDrawableBase extends Drawable implements Animatable {

    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    static final long FRAME_DELAY = 16;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int color;
    float strokeSize;
    int progressMode = MODE_DETERMINATE;
    float progress;
    float secondaryProgress;
    boolean running;
    long startTime;

    ProgressDrawableBase(Context context) {
        strokeSize = 4 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        color = a.getColor(0, 0xFF2196F3);
        a.recycle();
    }

    /** The runnable that draws the next animation frame. */
    abstract Runnable nextFrame();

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
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(nextFrame(), SystemClock.uptimeMillis() + FRAME_DELAY);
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
}
