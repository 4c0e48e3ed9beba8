package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.vvvvvvvvvvv.vvvvvvvv.vvvvvv.R;

/**
 * Bar progress for ProgressView. Mode 0 (determinate) fills the bar up to the progress (0 to 1)
 * over a lighter fill for the secondary progress; mode 1 (indeterminate) runs a segment along the
 * bar while running.
 */
public class LinearProgressDrawable extends Drawable implements Animatable {

    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    private static final long FRAME_DELAY = 16;
    private static final long CYCLE = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private float strokeSize;
    private int progressMode = MODE_DETERMINATE;
    private float progress;
    private float secondaryProgress;
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    };

    LinearProgressDrawable(Context context, int styleRes) {
        strokeSize = 4 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        color = a.getColor(0, 0xFF2196F3);
        a.recycle();
        paint.setStyle(Paint.Style.FILL);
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
        if (b.width() <= 0) {
            return;
        }
        float top = b.exactCenterY() - strokeSize / 2f;
        float bottom = top + strokeSize;
        int light = Color.argb(Color.alpha(color) / 3, Color.red(color), Color.green(color), Color.blue(color));
        if (progressMode == MODE_INDETERMINATE) {
            paint.setColor(light);
            canvas.drawRect(b.left, top, b.right, bottom, paint);
            if (!running) {
                return;
            }
            float t = ((SystemClock.uptimeMillis() - startTime) % CYCLE) / (float) CYCLE;
            float segment = b.width() / 3f;
            float left = b.left - segment + (b.width() + segment) * t;
            paint.setColor(color);
            canvas.drawRect(Math.max(b.left, left), top, Math.min(b.right, left + segment), bottom, paint);
        } else {
            if (secondaryProgress > 0) {
                paint.setColor(light);
                canvas.drawRect(b.left, top, b.left + b.width() * secondaryProgress, bottom, paint);
            }
            if (progress > 0) {
                paint.setColor(color);
                canvas.drawRect(b.left, top, b.left + b.width() * progress, bottom, paint);
            }
        }
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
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

        public LinearProgressDrawable build() {
            return new LinearProgressDrawable(context, styleRes);
        }
    }
}
