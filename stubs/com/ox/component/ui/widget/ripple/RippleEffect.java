/*
 * Part of the stand-in for the maker's com.ox.component ripple widgets (not served by any
 * registry): the touch ripple shared by RippleImageView, RippleTextView, RippleLinearLayout and
 * RippleRelativeLayout. A press grows a translucent circle from the touch point; release fades it.
 * An optional mask drawable limits the ripple to the mask's opaque pixels.
 */
package com.ox.component.ui.widget.ripple;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class RippleEffect {
    private static final int RIPPLE_COLOR = 0x33000000;
    private static final long EXPAND_MS = 300L;
    private static final long FADE_MS = 200L;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private boolean enabled = true;
    private Drawable mask;
    private float centerX;
    private float centerY;
    private float radius;
    private int alpha;
    private ValueAnimator animator;

    RippleEffect(View view) {
        this.view = view;
        paint.setColor(RIPPLE_COLOR);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            cancel();
        }
    }

    void setMask(Drawable mask) {
        this.mask = mask;
        view.invalidate();
    }

    void onTouchEvent(MotionEvent event) {
        if (!enabled || !view.isEnabled() || !view.isClickable()) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fadeOut();
                break;
            default:
                break;
        }
    }

    private void start(float x, float y) {
        cancel();
        centerX = x;
        centerY = y;
        final int baseAlpha = Color.alpha(RIPPLE_COLOR);
        float w = view.getWidth();
        float h = view.getHeight();
        float dx = Math.max(x, w - x);
        float dy = Math.max(y, h - y);
        final float maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
        alpha = baseAlpha;
        animator = ValueAnimator.ofFloat(0f, maxRadius);
        animator.setDuration(EXPAND_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.start();
    }

    private void fadeOut() {
        if (alpha <= 0) {
            return;
        }
        final float startRadius = radius;
        final float endRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        final int startAlpha = alpha;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FADE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                radius = startRadius + (Math.max(endRadius, startRadius) - startRadius) * f;
                alpha = (int) (startAlpha * (1f - f));
                view.invalidate();
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        radius = 0;
        alpha = 0;
        view.invalidate();
    }

    void draw(Canvas canvas) {
        if (!enabled || radius <= 0 || alpha <= 0) {
            return;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        paint.setColor(RIPPLE_COLOR);
        paint.setAlpha(alpha);
        float sx = view.getScrollX();
        float sy = view.getScrollY();
        if (mask != null) {
            int layer = canvas.saveLayer(sx, sy, sx + w, sy + h, null);
            canvas.drawCircle(sx + centerX, sy + centerY, radius, paint);
            int maskLayer = canvas.saveLayer(sx, sy, sx + w, sy + h, maskPaint);
            canvas.translate(sx, sy);
            mask.setBounds(0, 0, w, h);
            mask.draw(canvas);
            canvas.restoreToCount(maskLayer);
            canvas.restoreToCount(layer);
        } else {
            int save = canvas.save();
            canvas.clipRect(sx, sy, sx + w, sy + h);
            canvas.drawCircle(sx + centerX, sy + centerY, radius, paint);
            canvas.restoreToCount(save);
        }
    }
}
