package com.calvaza.vvvvvvvv.vvvvvv.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

/**
 * Bar progress for ProgressView. Mode 0 (determinate) fills the bar up to the progress (0 to 1)
 * over a lighter fill for the secondary progress; mode 1 (indeterminate) runs a segment along the
 * bar while running.
 */
public class LinearProgressDrawable extends ProgressDrawableBase {

    private static final long CYCLE = 1500;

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
        super(context);
        paint.setStyle(Paint.Style.FILL);
        applyStyle(context, styleRes);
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
    Runnable nextFrame() {
        return frame;
    }

    @Override
    public void stop() {
        unscheduleSelf(frame);
        super.stop();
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
