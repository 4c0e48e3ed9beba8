/*
 * Turns a horizontal gradient strip into a colour picker. onSizeChanged lays out the strip
 * rectangle and its gradient shader, and onDraw paints that strip plus an optional cursor at
 * fraction. onTouchEvent turns the finger's x into fraction and, through colorAt, into color, then
 * tells the listener. setColor goes the other way and searches the strip for the nearest colour.
 * colorAt interpolates the same COLORS at even spacing, matching the LinearGradient built with
 * null positions, so the picked colour agrees with what is drawn.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour strip (white, the hues, black). Touching or dragging along it picks the
 * colour under the finger; a round cursor can mark the picked place.
 */
public class ColorView extends View {

    public interface OnColorPickListener {
        /** While the finger moves on the strip; isLast is false until the finger lifts. */
        void onColorPick(int color, boolean isLast);

        /** When the finger lifts; isLast is true. */
        void onColorPickEnd(int color, boolean isLast);
    }

    /**
     * These stops feed both the drawn gradient and colorAt; their order is their order along the
     * strip, with equal gaps between them.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK
    };

    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF stripRect = new RectF();

    private OnColorPickListener listener;
    private boolean showCursor;
    /** Picked place along the strip, 0 to 1. */
    private float fraction;
    /**
     * setColor stores this verbatim, so it may not lie on the strip; fraction then marks only the
     * nearest place.
     */
    private int color = Color.WHITE;

    public ColorView(Context context) {
        this(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cursorPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
        invalidate();
    }

    public void setOnColorPickListener(OnColorPickListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the cursor to the place on the strip whose colour is nearest to the given one. The
     * listener is not told.
     */
    public void setColor(int color) {
        this.color = color;
        float best = 0f;
        long bestDistance = Long.MAX_VALUE;
        // Samples 701 evenly spaced places and keeps the first one with the least squared RGB
        // distance, so ties go to the leftmost place. Alpha is ignored. Pure white lands on 0 and
        // pure black on 1.
        for (int i = 0; i <= 700; i++) {
            float f = i / 700f;
            int c = colorAt(f);
            long dr = Color.red(c) - Color.red(color);
            long dg = Color.green(c) - Color.green(color);
            long db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = f;
            }
        }
        fraction = best;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    private static int colorAt(float f) {
        // Clamps f, then maps it onto the 7 segments between the 8 stops. Capping i at length - 2
        // makes f = 1 use the last segment with t = 1 instead of reading past the array. Example:
        // f 0.5 gives scaled 3.5, i 3 and t 0.5, halfway from green to cyan, which is rgb(0, 255,
        // 128).
        float scaled = Math.max(0f, Math.min(1f, f)) * (COLORS.length - 1);
        int i = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - i;
        int a = COLORS[i];
        int b = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip is inset by half the view height at each end, so the cursor circle (radius
        // just under h / 2) is not clipped at fraction 0 or 1. The strip itself is the middle
        // third of the height.
        float radius = h / 2f;
        float barHeight = h / 3f;
        stripRect.set(getPaddingLeft() + radius, (h - barHeight) / 2f, w - getPaddingRight() - radius, (h + barHeight) / 2f);
        // The gradient is fixed in pixel coordinates of stripRect, so it is rebuilt on every size
        // change.
        stripPaint.setShader(new LinearGradient(stripRect.left, 0, stripRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout or when padding leaves no width.
        if (stripRect.width() <= 0) {
            return;
        }
        float corner = stripRect.height() / 2f;
        canvas.drawRoundRect(stripRect, corner, corner, stripPaint);
        if (showCursor) {
            float cx = stripRect.left + fraction * stripRect.width();
            float cy = stripRect.centerY();
            float r = getHeight() / 2f - 2f;
            // One paint draws both a filled disk in the picked colour and a light grey ring over
            // it, so its style and colour are set again on every draw.
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setColor(color);
            canvas.drawCircle(cx, cy, r, cursorPaint);
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setStrokeWidth(3f);
            cursorPaint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or not yet laid out view leaves the gesture unconsumed,
        // so its later events are not delivered here.
        if (!isEnabled() || stripRect.width() <= 0) {
            return false;
        }
        // Every event, whatever its action, updates fraction and color. The clamp means dragging
        // past either end holds the end colour.
        fraction = Math.max(0f, Math.min(1f, (event.getX() - stripRect.left) / stripRect.width()));
        color = colorAt(fraction);
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag. ACTION_DOWN then falls
                // through, so the first touch also reports onColorPick.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onColorPick(color, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives touch interception back to the parent when the gesture ends. A cancel also
                // reports onColorPickEnd, with the colour at the last position.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onColorPickEnd(color, true);
                }
                return true;
            default:
                return true;
        }
    }
}
