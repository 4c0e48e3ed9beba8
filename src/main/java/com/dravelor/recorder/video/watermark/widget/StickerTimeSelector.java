/*
 * Draws a horizontal range selector with two round handles and lets the user drag them to pick a
 * start and an end fraction of the view's width. Both fractions live in fields between 0 and 1;
 * onDraw turns them into pixel positions, and onTouchEvent updates them from finger movement. When
 * a drag that began on a handle ends, the fractions are written into the attached EmojiBean (start
 * through setScale, end through setPercent), and a RefreshEvent is posted on the default EventBus.
 */
package com.dravelor.recorder.video.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.event.RefreshEvent;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.video.container.module.EmojiBean;

import org.greenrobot.eventbus.EventBus;

public class StickerTimeSelector extends View {

    private final Paint paint = new Paint();
    private int trackColor = Color.parseColor("#0dffffff");
    private int selectedColor =  Color.parseColor("#fffe2432");
    private int disabledColor =  Color.parseColor("#ff481c1f");

    private int viewWidth;

    private float strokeWidth;
    private int handleRadius;
    private int touchSlop;

    /**
     * Positions of the two handles as fractions of the width; dragging keeps start below end by at
     * least two handle radii, in fraction terms.
     */
    private float startFraction = 0f;
    private float endFraction = 1f;

    /**
     * Handle radius as a fraction of the width, set in onSizeChanged and used to keep the handles
     * apart while dragging.
     */
    private float handleRadiusRatio;


    public StickerTimeSelector(Context context) {
        super(context, null);
    }

    public StickerTimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        strokeWidth = DensityUtil.dpToPx(10f);
        initPaint();
        handleRadius = DensityUtil.dpToPx(6f);
        touchSlop = DensityUtil.dpToPx(12f);
    }

    private void initPaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        float lineY = getMeasuredHeight() / 2f;
        canvas.drawLine(0f, lineY, getMeasuredWidth() * 1f, lineY, paint);

        paint.setColor(isEnabled() ? selectedColor : disabledColor);
        // Handle centres are inset by one radius so that a handle at fraction 0 or 1 stays fully
        // inside the view; with a width of 300 px and a radius of 18 px, start 0 and end 1 put the
        // centres at 18 and 282.
        float left = getMeasuredWidth() * startFraction + handleRadius;
        float right = getMeasuredWidth() * endFraction - handleRadius;
        // The coloured segment runs from the edge of one circle to the edge of the other, so with
        // the numbers above it spans 36 to 264.
        canvas.drawLine(left + handleRadius, lineY, right - handleRadius, lineY, paint);
        canvas.drawCircle(left, lineY, handleRadius, paint);
        canvas.drawCircle(right, lineY, handleRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        // Example: a radius of 18 px on a 300 px view gives 0.06, so the handles can never be
        // closer than 0.12 of the width.
        this.handleRadiusRatio = 1.0f * handleRadius / viewWidth;
    }

    private float lastTouchX;
    /**
     * Set on ACTION_DOWN: whether a handle was grabbed, and which one; moves and the release act
     * only when a handle was grabbed.
     */
    boolean touchingHandle;
    boolean leftHandleActive;

    public EmojiBean getEditEmojiBean() {
        return editEmojiBean;
    }

    public void setEditEmojiBean(EmojiBean editEmojiBean) {
        this.editEmojiBean = editEmojiBean;
    }

    private EmojiBean editEmojiBean;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curTouchX = event.getX();
        float left = viewWidth * startFraction + handleRadius;
        float right = viewWidth * endFraction - handleRadius;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchingHandle = false;
                float leftDiff = curTouchX - left;
                float rightDiff = curTouchX - right;
                // Picks the handle whose centre is nearer the touch, or the right one on a tie;
                // the slop test then uses the signed distance, so a touch anywhere left of the
                // chosen centre, or less than touchSlop to its right, grabs that handle.
                if (Math.abs(leftDiff) < Math.abs(rightDiff)) {
                    if (leftDiff < touchSlop) {
                        touchingHandle = true;
                        leftHandleActive = true;
                    }
                } else {
                    if (rightDiff < touchSlop) {
                        touchingHandle = true;
                        leftHandleActive = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The bean is updated only when the gesture started on a handle and a bean has
                // been set.
                if (touchingHandle){
                    if(editEmojiBean != null){

                        editEmojiBean.setScale(startFraction);
                        editEmojiBean.setPercent(endFraction);

                        EventBus.getDefault().post(new RefreshEvent());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!touchingHandle) {
                    break;
                }
                // Finger movement since the last event, as a fraction of the width; dragging 30 px
                // on a 300 px view moves the handle by 0.1.
                float deltaFraction = (curTouchX - lastTouchX) / viewWidth;
                if (leftHandleActive) {
                    float newStartFraction = Math.max(0f, startFraction + deltaFraction);
                    // Clamps the start to at least 0 and to no closer than two radii before the
                    // end; the end is clamped the same way against 1 and against the start.
                    if (newStartFraction > endFraction - handleRadiusRatio * 2) {
                        startFraction = endFraction - handleRadiusRatio * 2;
                    } else {
                        startFraction = newStartFraction;
                    }
                } else {
                    float newEndFraction = Math.min(1f, endFraction + deltaFraction);
                    if (newEndFraction < startFraction + handleRadiusRatio * 2) {
                        endFraction = startFraction + handleRadiusRatio * 2;
                    } else {
                        endFraction = newEndFraction;
                    }
                }
                //在这里刷新界面
                invalidate();
                break;
        }
        // Stored after every event, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        lastTouchX = curTouchX;
        // Always consumes the event so that the following move and up events are delivered to this
        // view.
        return true;
    }
}
