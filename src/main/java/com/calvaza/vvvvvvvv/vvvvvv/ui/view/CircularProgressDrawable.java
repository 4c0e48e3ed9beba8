package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * Round progress for ProgressView. Mode 0 (determinate) draws an arc for the progress (0 to 1)
 * over a lighter one for the secondary progress; mode 1 (indeterminate) turns a growing and
 * shrinking arc while running.
 */
public class CircularProgressDrawable extends ProgressDrawableBase {

    private static final long CYCLE = 1333;

    private final RectF oval = new RectF();

    CircularProgressDrawable(Context context, int styleRes) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        applyStyle(context, styleRes);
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
        scheduleSelf(nextFrame(), SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    Runnable nextFrame() {
        return new DrawableStarter(this);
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
