/*
 * Draws a size slider as a filled wedge that widens from a thin line at the left to a thumb-sized
 * round end at the right. Over it sit a matching wedge for the current progress and a round thumb
 * inside a larger halo. The first layout builds the fixed track, and each progress change then
 * rebuilds the progress path and thumb rects through updateThumb and invalidates. A touch either
 * jumps the thumb to the finger or, when it lands on the halo, waits for a short horizontal move
 * before dragging. The listener gets startTracking, progressChanged with a from-user flag, and
 * stopTracking.
 */
package com.dravelor.recorder.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.SpacingConstants;
import com.dravelor.recorder.utils.ViewUtils;

/**
 * 自定义seekbar
 */
public class CustomSizeSeekBar extends View {
    private int max;
    private int progress;
    /**
     * Pixel size of the image_edit_hair_size_seekbar dimension; it is the halo diameter, the inset
     * at each end of the track and, through onMeasure, the view's height.
     */
    private final int OnSeekBarChangeListener;
    /**
     * Height of the wedge at its left end; the thumb diameter grows from this value at progress 0
     * to thumbSize at max.
     */
    private final int strokeWidth;
    private final int thumbSize;
    private CustomSizeSeekBarListener changeListener;
    private RectF trackRect;
    private RectF thumbHaloRect;//外圈少透明
    private RectF thumbRect;//内原浅色圈
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint thumbPaint;
    private Paint thumbBgPaint;
    private Path trackPath;
    private Path progressPath;
    /**
     * Set by the first initTrack; until then updateThumb returns early and onDraw draws nothing,
     * so progress set before layout only shows once layout runs.
     */
    private boolean laidOut = false;
    /**
     * Armed means the press landed on the halo and has not yet moved far enough to start a drag.
     */
    private final int stateDragging = 2;
    private final int stateArmed = 1;
    private final int stateNone = 0;
    private int touchState = stateNone;
    private float touchDownX;

    public CustomSizeSeekBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        initPaints();
        strokeWidth = DensityUtil.dpToPx(1.0f);
        thumbSize = DensityUtil.dpToPx(24.0f);
        OnSeekBarChangeListener = getResources().getDimensionPixelSize(R.dimen.image_edit_hair_size_seekbar);
    }

    private void initPaints() {
        setWillNotDraw(false);
        trackPath = new Path();
        progressPath = new Path();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.size_seek_bar_bg));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.size_seek_bar_bg_visible));

        thumbBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbBgPaint.setStyle(Paint.Style.FILL);
        thumbBgPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.size_seek_bar_circle_bg));

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(AppContext.getAppContext().getResources().getColor(R.color.size_seek_bar_circle));

        thumbHaloRect = new RectF();
        thumbRect = new RectF();
        max = 100;
    }

    private void initTrack() {
        // Geometry is built once; later layouts with different bounds keep the first track and
        // rects.
        if (!laidOut) {
            laidOut = true;
            trackRect = ViewUtils.getViewBounds(this);
            // Moves the bounds to the origin so the rect is in the view's own coordinates, then
            // insets each side by half the halo diameter so the halo stays inside the view at both
            // ends of travel.
            trackRect.offset(-trackRect.left, -trackRect.top);
            trackRect.set(trackRect.left + OnSeekBarChangeListener / 2, trackRect.top, trackRect.right - OnSeekBarChangeListener / 2, trackRect.bottom);
            float sx = trackRect.left;
            float sy = trackRect.centerY();
            float ex = trackRect.right;

            // create the Path of stroked line
            float sx1 = sx + strokeWidth / 2;
            float sy1 = sy - strokeWidth / 2;
            float ex1 = ex - thumbSize / 2;
            float ey1 = sy - thumbSize / 2;
            float ey2 = sy1 + strokeWidth;

            // Outline runs from the top-left up to the top of the thumb-sized end, down its
            // height, back to the bottom-left and closed; the two addArc calls add separate
            // contours, a half circle of diameter thumbSize bulging right from the end and one of
            // diameter strokeWidth bulging left from the start.
            trackPath.reset();
            trackPath.moveTo(sx1, sy1);
            trackPath.lineTo(ex1, ey1);
            trackPath.lineTo(ex1, ey1 + thumbSize);
            RectF arcRect = new RectF(ex - thumbSize, sy - thumbSize / 2, ex, sy + thumbSize / 2);
            trackPath.addArc(arcRect, -90, 180);
            trackPath.lineTo(sx1, ey2);
            trackPath.lineTo(sx1, sy1);
            RectF rect = new RectF(new RectF(sx, sy - strokeWidth / 2, sx + strokeWidth, sy + strokeWidth / 2));
            trackPath.addArc(rect, 270, -180);
            // Any progress stored before layout is drawn from here.
            updateThumb(progress, max);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on layouts that change the bounds; initTrack itself only acts the first time.
        if (changed) {
            initTrack();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly the halo diameter, whatever the parent offers; width follows
        // the normal measure.
        int specHeight = getResources().getDimensionPixelSize(R.dimen.image_edit_hair_size_seekbar);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (laidOut) {
            // Drawn back to front: track, progress over it, halo, then the thumb on top.
            canvas.drawPath(trackPath, trackPaint);
            canvas.drawPath(progressPath, progressPaint);
            canvas.drawOval(thumbHaloRect, thumbBgPaint);
            canvas.drawOval(thumbRect, thumbPaint);
        }
    }

    public void setMax(int max) {
        // Redraws against the new max without re-clamping the stored progress and without telling
        // the listener.
        this.max = max;
        updateThumb(progress, max);
    }

    public void setProgress(int progress) {
        // Clamps into 0..max: -5 becomes 0, and 150 with max 100 becomes 100; the listener is told
        // with fromUser false even when the value did not change.
        this.progress = Math.min(progress, max);
        this.progress = Math.max(0, this.progress);
        updateThumb(this.progress, max);
        if (null != changeListener) {
            changeListener.progressChanged(this, this.progress, false);
        }
    }

    private void setProgressFromTouch(int progress) {
        // Same clamp as setProgress, but reported with fromUser true.
        this.progress = Math.min(progress, max);
        this.progress = Math.max(0, this.progress);
        updateThumb(this.progress, max);
        if (null != changeListener) {
            changeListener.progressChanged(this, this.progress, true);
        }
    }

    private void updateThumb(int progress, int max) {
        if (!laidOut) {
            return;
        }
        // newWidth is how far the thumb centre travels. With strokeWidth 2, thumbSize 48 and a 500
        // px track, newWidth = 500 - 1 - 24 = 475. At progress 50 of 100, percent is 0.5,
        // thumbWidth = 2 + 0.5 * 46 = 25 and the centre sits at left + 1 + 237.5. At max,
        // thumbWidth is 48 and ex reaches left + 500, the track's end.
        float newWidth = trackRect.width() - strokeWidth / 2 - thumbSize / 2;
        float percent = progress * 1.0f / max;
        float thumbWidth = strokeWidth + percent * (thumbSize - strokeWidth);

        // update the ProgressPath
        progressPath.reset();
        float sx = trackRect.left;
        float sy = trackRect.centerY();

        // create the Path of stroked line
        float sx1 = sx + strokeWidth / 2;
        float sy1 = sy - strokeWidth / 2;
        float ex = sx1 + newWidth * percent + thumbWidth / 2;
        float ey = trackRect.centerY();
        float ex1 = ex - thumbWidth / 2;
        float ey1 = ey - thumbWidth / 2;
        float ey2 = sy1 + strokeWidth;

        // Same outline as the track in initTrack, but its right end has the current thumb diameter
        // instead of thumbSize.
        progressPath.reset();
        progressPath.moveTo(sx1, sy1);
        progressPath.lineTo(ex1, ey1);
        progressPath.lineTo(ex1, ey1 + thumbWidth);
        RectF arcRect = new RectF(ex - thumbWidth, ey - thumbWidth / 2, ex, ey + thumbWidth / 2);
        progressPath.addArc(arcRect, -90, 180);
        progressPath.lineTo(sx1, ey2);
        progressPath.lineTo(sx1, sy1);
        RectF rect = new RectF(new RectF(sx, sy - strokeWidth / 2, sx + strokeWidth, sy + strokeWidth / 2));
        progressPath.addArc(rect, 270, -180);

        // update the thumbs
        thumbRect.set(ex - thumbWidth, ey - thumbWidth / 2, ex, ey + thumbWidth / 2);

        float c_x = thumbRect.centerX();
        float c_y = thumbRect.centerY();
        float halfHalo = OnSeekBarChangeListener / 2;
        thumbHaloRect.set(c_x - halfHalo, c_y - halfHalo, c_x + halfHalo, c_y + halfHalo);
        invalidate();
    }

    public void setOnSeekBarChangeListener(CustomSizeSeekBarListener listener) {
        changeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN returns true without calling super, so the view keeps receiving the rest of
        // the gesture.
        boolean handled = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            // A press on the halo only arms; a press anywhere else starts tracking and jumps
            // progress to the finger at once.
            if (thumbHaloRect.contains((int) touchDownX,(int) event.getY())) {
                touchState = stateArmed;
            } else {
                if (changeListener != null) {
                    changeListener.startTracking(this);
                }
                // Maps x along the thumb centre's travel to progress, rounded to nearest.
                // Negative x truncates toward zero and is then clamped.
                setProgressFromTouch((int) (1.0f * (touchDownX - trackRect.left - strokeWidth / 2) / (trackRect.width() - strokeWidth / 2 - thumbSize / 2) * max + 0.5f));
                touchState = stateDragging;
            }
            invalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getX();
                if (touchState == stateArmed) {
                    // Dragging begins once the finger has moved at least SPACING_SMALL
                    // horizontally from the down point; smaller moves leave the thumb where it
                    // was.
                    if (Math.abs(x - touchDownX) >= SpacingConstants.SPACING_SMALL) {
                        if (changeListener != null) {
                            changeListener.startTracking(this);
                        }
                        setProgressFromTouch((int) (1.0f * (x - trackRect.left - strokeWidth / 2) / (trackRect.width() - strokeWidth / 2 - thumbSize / 2) * max + 0.5f));
                        touchState = stateDragging;
                    }
                } else if (touchState == stateDragging) {
                    setProgressFromTouch((int) (1.0f * (x - trackRect.left - strokeWidth / 2) / (trackRect.width() - strokeWidth / 2 - thumbSize / 2) * max + 0.5f));
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                // stopTracking fires on every up or cancel, including a halo tap that never
                // reached the drag threshold and so never called startTracking.
                touchState = stateNone;
                if (changeListener != null) {
                    changeListener.stopTracking(this);
                }
                invalidate();
            }
            // Events other than down also go through View's own handling, and its result is
            // returned.
            handled = super.onTouchEvent(event);
        }

        return (handled);
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }
}
