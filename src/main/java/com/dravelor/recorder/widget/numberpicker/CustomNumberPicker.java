/*
 * Maps a pixel scroll position onto a range of integers: each number owns one row of itemHeight
 * pixels, and onDraw places rows relative to scrollPosition around the view's middle. Drags change
 * scrollPosition directly; on release a fling or a short snap is started on NumberPickerScroller,
 * and computeScroll copies its offset back each frame. When the scroller stops, settle rounds the
 * position to a row, commits value and calls the listener only on a real change. setValue and the
 * range setters move the position at once without animating.
 */
package com.dravelor.recorder.widget.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

/**
 * A vertical wheel of whole numbers from min to max. The chosen number sits in the middle, the
 * neighbours fade out above and below; drag or fling to change it. The listener hears of a change
 * when the wheel comes to rest on a new number (setValue does not notify).
 */
public class CustomNumberPicker extends View {

    public interface OnValueChangeListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Duration passed to startScroll for every snap to a row.
     */
    private static final int SNAP_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberPickerScroller scroller;
    /**
     * From ViewConfiguration: a drag starts only past touchSlop, only speeds above
     * minFlingVelocity fling, and maxFlingVelocity caps the measured speed.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;

    private int minValue = 0;
    private int maxValue = 0;
    /**
     * The committed number; during a drag or animation it changes only when settle runs.
     */
    private int value = 0;
    private int displayedItemCount = 3;
    private int fontColor = Color.BLACK;
    private float fontSize;
    private boolean scaleFontSize = true;
    private OnValueChangeListener listener;

    /** Scroll position in pixels: (shown number - min) * itemHeight when at rest. */
    private int scrollPosition;
    /**
     * Zero until onSizeChanged, which keeps it at least 1; onDraw draws nothing while it is zero.
     */
    private int itemHeight;
    private float lastY;
    private float downY;
    private boolean dragging;

    public CustomNumberPicker(Context context) {
        this(context, null);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        scroller = new NumberPickerScroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setFontColor(int color) {
        fontColor = color;
        paint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setFontSize(int sizePx) {
        fontSize = sizePx;
        paint.setTextSize(sizePx);
        requestLayout();
        invalidate();
    }

    public void setFontTypeFace(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    /** Whether the numbers away from the middle are drawn smaller. */
    public void setScaleFontSize(boolean scale) {
        scaleFontSize = scale;
        invalidate();
    }

    public void setDisplayedItemCount(int count) {
        displayedItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        value = clamp(newValue);
        // Any running animation is dropped without settling, so no listener call comes from it.
        stopScrolling();
        // Before layout itemHeight is 0, so the position stays 0 until onSizeChanged recomputes it
        // from value.
        scrollPosition = (value - minValue) * itemHeight;
        invalidate();
    }

    public void setMinValue(int min) {
        minValue = min;
        // A min above max pulls max up, then setValue clamps value quietly; range 0..5 with value
        // 3 and setMinValue(8) gives 8..8 with value 8.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        setValue(value);
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private int maxScroll() {
        return (maxValue - minValue) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Each row is 1.8 times the text height: ascent -15 and descent 4 give ceil(19 * 1.8) = 35
        // pixels, so three rows ask for 105 plus padding.
        int rowHeight = (int) Math.ceil((metrics.descent - metrics.ascent) * 1.8f);
        int desiredHeight = rowHeight * displayedItemCount + getPaddingTop() + getPaddingBottom();
        // Only maxValue is measured, and never fewer digits than "99".
        String widest = String.valueOf(Math.max(Math.abs(maxValue), 99));
        int desiredWidth = (int) Math.ceil(paint.measureText(widest) * 1.6f) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / displayedItemCount);
        // Recomputed so the committed number stays in the middle after a resize.
        scrollPosition = (value - minValue) * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemHeight <= 0) {
            return;
        }
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        // Rows run from centerIndex - half to centerIndex + half, one extra each side so rows
        // sliding in are drawn; 3 items give half 2 and five candidate rows.
        int centerIndex = Math.round(scrollPosition / (float) itemHeight);
        int half = displayedItemCount / 2 + 1;
        for (int i = centerIndex - half; i <= centerIndex + half; i++) {
            int number = minValue + i;
            if (number < minValue || number > maxValue) {
                continue;
            }
            // With itemHeight 40 and scrollPosition 100, row 3 sits 20 pixels below the middle.
            float offset = i * itemHeight - scrollPosition;
            // Runs from 0 in the middle to 1 at the reach of half the row count plus half a row; 3
            // rows of 40 give a reach of 80, so offset 20 gives 0.25, scale 0.925 and alpha
            // (int)(255 * 0.825) = 210.
            float distance = Math.min(1f, Math.abs(offset) / (itemHeight * (displayedItemCount / 2f + 0.5f)));
            float scale = scaleFontSize ? 1f - 0.3f * distance : 1f;
            paint.setTextSize(fontSize * scale);
            // Colour goes before alpha on every row because setColor also replaces the alpha.
            paint.setColor(fontColor);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Moves the baseline so the text's vertical centre lies on the row's centre.
            float baseline = centerY + offset - (metrics.ascent + metrics.descent) / 2f;
            // Once max reaches 10 every number gets two digits, so 5 shows as 05.
            String text = maxValue >= 10 ? String.format("%02d", number) : String.valueOf(number);
            canvas.drawText(text, centerX, baseline, paint);
        }
        // Restores the full size and opacity, which onMeasure reads from the same paint.
        paint.setTextSize(fontSize);
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or with a one-number range, touches go to View's default handling.
        if (!isEnabled() || maxValue == minValue) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downY = lastY = event.getY();
                dragging = false;
                // Keeps parents from taking over the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up raises scrollPosition and brings larger numbers to the
                    // middle; the result is held within 0 to maxScroll.
                    scrollPosition = Math.max(0, Math.min(maxScroll(), scrollPosition - (int) (y - lastY)));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // The speed is negated because scrolling grows as the finger moves up;
                    // computeScroll snaps to a row when the fling ends.
                    scroller.fling(0, scrollPosition, 0, -velocity, 0, 0, 0, maxScroll());
                    postInvalidateOnAnimation();
                } else if (!dragging) {
                    // A tap above or below the middle steps one number that way.
                    float centerY = getHeight() / 2f;
                    // A tap within half a row of the middle gives step 0, which snaps back in
                    // place and settles without a change.
                    int step = event.getY() < centerY - itemHeight / 2f ? -1 : event.getY() > centerY + itemHeight / 2f ? 1 : 0;
                    snapTo(clamp(value + step));
                } else {
                    snapToNearest();
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still lands on a whole row.
                snapToNearest();
                releaseVelocityTracker();
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Held within the range while the scroller runs.
            scrollPosition = Math.max(0, Math.min(maxScroll(), scroller.getCurrY()));
            invalidate();
            postInvalidateOnAnimation();
        }
        if (scroller.isFinished()) {
            // A fling usually stops between rows, so a snap follows; a finished snap lands on a
            // row and settles, committing the value.
            if (scrollPosition % itemHeight != 0) {
                snapToNearest();
            } else {
                settle();
            }
        }
    }

    private void snapToNearest() {
        // Rounds to the nearest row: 130 with itemHeight 40 gives 3.25, so min + 3.
        snapTo(clamp(minValue + Math.round(scrollPosition / (float) itemHeight)));
    }

    private void snapTo(int number) {
        int target = (number - minValue) * itemHeight;
        // Already on that row: commit at once without animating.
        if (target == scrollPosition) {
            settle();
            return;
        }
        scroller.startScroll(0, scrollPosition, 0, target - scrollPosition, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    private void settle() {
        // Derives the number from the position itself and puts the position on an exact row
        // multiple.
        int number = clamp(minValue + Math.round(scrollPosition / (float) itemHeight));
        scrollPosition = (number - minValue) * itemHeight;
        invalidate();
        if (number != value) {
            int old = value;
            value = number;
            if (listener != null) {
                listener.onValueChange(this, old, number);
            }
        }
    }

    private void stopScrolling() {
        if (!scroller.isFinished()) {
            scroller.setFinished(true);
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
