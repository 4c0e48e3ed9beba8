/*
 * Horizontal range selector over durationMs milliseconds, with a start thumb, an end thumb and a
 * play-position marker between them. Times map linearly to pixels along the track between
 * leftBoundX and rightBoundX. setTimeRange supplies the times and onSizeChanged turns them into
 * cursor positions; touches move the cursors, which are converted back to times. A range shorter
 * than 1300 ms is snapped to 1000 ms. The listener hears of start changes, of presses on the start
 * thumb or play marker, and of releases of those two. Preview mode blocks touches and greys
 * everything out.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.utils.TimeUtils;

public class RangeSeekBar extends View {

    private int defaultColor = Color.parseColor("#B4B4B4");
    private int highlightColor = 0xFFFF6351;

    //进度条高度 轨道的高度
    private int trackHeight = DensityUtil.dpToPx(6);

    private int selectionHeight = DensityUtil.dpToPx(2);

    private int labelGap = DensityUtil.dpToPx(6);

    private int leftLabelColor = defaultColor;
    private int rightLabelColor = highlightColor;


    private int textSize;
    private int textWidth;
    private int textHeight;
    private int textBaseline;

    /**
     * Ends of the usable track, inset by half a label width so the centred time labels stay inside
     * the view.
     */
    private int leftBoundX;
    private int rightBoundX;
    private int trackWidth;

    private int barTop;
    private int thumbTop;
    //seekBar 滑块
    private Drawable leftThumb, rightThumb;
    private int thumbHeight;
    private int thumbWidth;
    private int halfThumbWidth;

    private Drawable playIcon;
    private int playIconHeight;
    private int playIconWidth;
    private int halfPlayIconWidth;

    private int iconTop;
    private int trackTop;

    private boolean leftCursorPressed = false;
    /**
     * Starts true, so until the first touch the end thumb is drawn selected and on top, and
     * updateRangeFromCursors updates endTime.
     */
    private boolean rightCursorPressed = true;
    private boolean midCursorPressed = false;

    private int leftCursorX;
    private int rightCursorX;
    private int midCursorX;

    private boolean previewMode;

    private int viewWidth;
    private int viewHeight;

    private String startLabel = "00:00";
    private String endLabel = "00:00";

    private long startTime, endTime;
    private long durationMs;

    private long currentPlayTime;

    private Paint paint;

    /**
     * Integer pixels covering 1000 ms (view width times 1000 over durationMs); used as the
     * smallest pixel gap allowed between the thumbs.
     */
    private int pixelsPerMs;
    /**
     * X of the previous touch event; each move is applied as the difference from it.
     */
    private float lastTouchX;

    private OnRangeChangeListener callback;

    /**
     * Once set, the too-small toast is not shown again; its starting value is read from
     * AppSettings.
     */
    private boolean tooSmallToastShown;

    /**
     * 范围改变监听,中线滑动，左线　滑动，鼠标抬起监听
     */
    public interface OnRangeChangeListener {

        void onRangeChanged();

        void onRangeTooSmall();

        void onCursorReleased();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Height is built from the content and the requested height is ignored: label row, gap,
        // thumb row and bottom padding.
        viewHeight = thumbHeight + labelGap + textHeight + getPaddingBottom();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only when the width changes, the first layout included since oldw is then 0.
        // Example: width 1000 and textWidth 60 give bounds of 30 and 970 and a 940 px track.
        if (w != oldw) {
            leftBoundX = textWidth / 2;     //需要减去左边界
            rightBoundX = viewWidth - leftBoundX;
            trackWidth = viewWidth - leftBoundX * 2;
            leftCursorX = timeToPixel(startTime);
            rightCursorX = timeToPixel(endTime);
            midCursorX = leftCursorX;
            // Spacing and vertical positions are set only once a duration is known; with width
            // 1000 and 60000 ms, pixelsPerMs is 16. Thumbs sit below the label row, the track is
            // centred in the thumb height, the selection bar in the track, and the play icon in
            // the thumb height.
            if (this.durationMs != 0) {
                pixelsPerMs = (int) (viewWidth * 1000L / durationMs);

                thumbTop = labelGap + textHeight;
                trackTop = thumbTop + (thumbHeight - trackHeight) / 2;
                barTop = trackTop + (trackHeight - selectionHeight) / 2;
                iconTop = thumbTop + (thumbHeight - playIconHeight) / 2;

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawPlayIcon(canvas);
        drawThumbs(canvas);
        drawLabels(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In preview mode touches are not consumed, so the cursors stay where they are.
        if (previewMode) return false;

        float x = event.getX();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Thumb hit zones reach two thumb widths outward and half a thumb width inward,
                // and the marker's zone reaches two thumb widths either side. They are tested in
                // the order start, end, marker, so an overlap goes to the start thumb.
                leftCursorPressed = rightCursorPressed
                        = midCursorPressed = false;

                if (leftCursorX - 2 * thumbWidth < x && x < leftCursorX + halfThumbWidth) {
                    leftCursorPressed = true;
                    callback.onRangeTooSmall();
                } else if (rightCursorX - halfThumbWidth < x && x < rightCursorX + 2 * thumbWidth) {
                    rightCursorPressed = true;
                } else if (midCursorX - 2 * thumbWidth < x && x < midCursorX + 2 * thumbWidth) {
                    midCursorPressed = true;
                    callback.onRangeTooSmall();
                }
                updateThumbStates();
                // Music under 1100 ms refuses the gesture: returning false from ACTION_DOWN stops
                // further events of this gesture reaching the view, though the press flags just
                // set remain.
                if (durationMs < 1050 + 50) {
                    showTooSmallToast();
                    return false;
                }


                break;

            case MotionEvent.ACTION_MOVE:
                // Adding a float delta to an int cursor truncates through the compound assignment.
                float delta = x - lastTouchX;

                if (leftCursorPressed) {
                    leftCursorX += delta;
                    if (leftCursorX < leftBoundX) {
                        leftCursorX = leftBoundX;
                    }
                    // The start thumb stays at least pixelsPerMs left of the end thumb; with the
                    // end at 500 and 16 px it stops at 484.
                    if (leftCursorX > rightCursorX - pixelsPerMs) {
                        leftCursorX = rightCursorX - pixelsPerMs;
                    }
                    updateRangeFromCursors();

                } else if (rightCursorPressed) {
                    rightCursorX += delta;
                    // The upper clamp runs last, so it wins if the two limits conflict.
                    if (rightCursorX < leftCursorX + pixelsPerMs) {
                        rightCursorX = leftCursorX + pixelsPerMs;
                    }
                    if (rightCursorX > rightBoundX) {
                        rightCursorX = rightBoundX;
                    }
                    updateRangeFromCursors();

                } else if (midCursorPressed) {
                    midCursorX += delta;
                    if (midCursorX < leftCursorX) {
                        midCursorX = leftCursorX;
                    }
                    if (midCursorX > rightCursorX) {
                        midCursorX = rightCursorX;
                    }
                    updatePlayTimeFromMid();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (leftCursorPressed) {
                    // Releasing the start thumb moves the play marker back onto it; releasing the
                    // end thumb sends no callback.
                    midCursorX = leftCursorX;
                    callback.onCursorReleased();
                    invalidate();
                }
                if (midCursorPressed) {
                    callback.onCursorReleased();
                }
                break;

            default:
                break;
        }

        // Recorded for every event, so ACTION_DOWN sets the base for the first move delta.
        lastTouchX = x;

        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Does nothing while the track width is still 0.
        updateRangeFromCursors();
    }

    private void drawPlayIcon(Canvas canvas) {
        playIcon.setBounds(midCursorX - halfPlayIconWidth, iconTop, midCursorX + halfPlayIconWidth, iconTop + playIconHeight);
        playIcon.draw(canvas);
    }

    private void drawLabels(Canvas canvas) {

        // Whichever label is drawn second sits on top. That is the end label while the end thumb
        // was pressed last, otherwise the start label; drawThumbs orders the thumbs the same way.
        if (rightCursorPressed) {
            drawStartLabel(canvas);
        } else {
            drawEndLabel(canvas);
        }

        if (rightCursorPressed) {
            drawEndLabel(canvas);
        } else {
            drawStartLabel(canvas);
        }
    }

    private void drawStartLabel(Canvas canvas) {
        paint.setColor(leftLabelColor);
        canvas.drawText(startLabel, leftCursorX, textBaseline, paint);
    }

    private void drawEndLabel(Canvas canvas) {
        paint.setColor(rightLabelColor);
        canvas.drawText(endLabel, rightCursorX, textBaseline, paint);
    }

    private void drawThumbs(Canvas canvas) {

        if (rightCursorPressed) {
            drawLeftThumb(canvas);
        } else {
            drawRightThumb(canvas);
        }

        if (rightCursorPressed) {
            drawRightThumb(canvas);
        } else {
            drawLeftThumb(canvas);
        }
    }

    private void drawLeftThumb(Canvas canvas) {
        leftThumb.setBounds(leftCursorX - halfThumbWidth, thumbTop, leftCursorX + halfThumbWidth, thumbTop + thumbHeight);
        leftThumb.draw(canvas);
    }

    private void drawRightThumb(Canvas canvas) {
        rightThumb.setBounds(rightCursorX - halfThumbWidth, thumbTop, rightCursorX + halfThumbWidth, thumbTop + thumbHeight);
        rightThumb.draw(canvas);
    }

    private void drawTrack(Canvas canvas) {

        // 画轨道底部.
        paint.setColor(highlightColor);
        // The whole track is outlined with rounded ends, and the part between the cursors is
        // filled, both in highlightColor.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(leftBoundX, trackTop, rightBoundX, trackTop + trackHeight,
                trackHeight / 2, trackHeight / 2, paint);


        // 画两个游标中间轨道.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(leftCursorX, barTop,
                rightCursorX, barTop + selectionHeight, paint);

    }

    private void updateThumbStates() {

        // The pressed thumb gets the selected drawable state and its label the highlight colour;
        // the play icon is always set enabled.
        leftThumb.setState(leftCursorPressed
                ? SELECTED_STATE_SET
                : EMPTY_STATE_SET);

        rightThumb.setState(rightCursorPressed
                ? SELECTED_STATE_SET
                : EMPTY_STATE_SET);

        playIcon.setState(ENABLED_STATE_SET);

        leftLabelColor = leftCursorPressed
                ? highlightColor
                : defaultColor;

        rightLabelColor = rightCursorPressed
                ? highlightColor
                : defaultColor;
    }

    public void setTimeRange(long durationMs, long startTime, long endTime) {
        this.durationMs = durationMs;
        // Under 1100 ms the end is forced to the full duration. This only stores the times and
        // labels; the thumbs are positioned from these times only in onSizeChanged.
        if (this.durationMs < 1100) {
            this.endTime = this.durationMs;
        } else {
            this.endTime = endTime;
        }
        this.startTime = startTime;
        startLabel = TimeUtils.formatMinutesSeconds(startTime);
        currentPlayTime = startTime;

        endLabel = TimeUtils.formatMinutesSeconds(endTime);
    }

    public void updateRangeFromCursors() {
        if (durationMs == 0 || trackWidth == 0) {
            return;
        }

        // Inverse of timeToPixel. Example: start thumb at 500 with leftBoundX 30, a 940 px track
        // and 60000 ms gives (470 × 60000) / 940 = 30000 ms. A range under 1300 ms is reset to
        // exactly 1000 ms by moving the dragged edge, and the once-only toast is shown.
        if (leftCursorPressed) {
            startTime = ((leftCursorX - leftBoundX) * durationMs)
                    / trackWidth;
            if (endTime - startTime < 1300) {
                showTooSmallToast();
                startTime = endTime - 1000;
            }
            // Moving the start also resets the play position to it, and this is the only branch
            // that notifies onRangeChanged.
            currentPlayTime = startTime;
            if (callback != null) {
                callback.onRangeChanged();
            }

            startLabel = TimeUtils.formatMinutesSeconds(startTime);
        } else {
            endTime = ((rightCursorX - leftBoundX) * durationMs)
                    / trackWidth;
            if (endTime - startTime < 1300) {
                showTooSmallToast();
                endTime = startTime + 1000;
            }
            endLabel = TimeUtils.formatMinutesSeconds(endTime);
        }
        invalidate();
    }

    public void showTooSmallToast() {
        if (!tooSmallToastShown) {
            Toast.makeText(getContext(), R.string.can_not_trimmed_too_small, Toast.LENGTH_SHORT).show();
            // The flag is saved so that later instances, which read it in the constructor, also
            // skip the toast.
            AppSettings.setToastTrimMusicTooSmall(true);
            tooSmallToastShown = true;
        }
    }

    public void updatePlayTimeFromMid() {
        if (durationMs == 0 || trackWidth == 0) {
            return;
        }

        // Same pixel-to-time mapping as for the thumbs, applied to the play marker.
        currentPlayTime = ((midCursorX - leftBoundX) * durationMs)
                / trackWidth;

        invalidate();
    }

    /**
     * Moves the play marker to a playback position without changing the range.
     */
    public void setCurrentPlayTime(long currentPlayTime) {
        this.currentPlayTime = currentPlayTime;
        midCursorX = timeToPixel(currentPlayTime);
        invalidate();
    }

    public int timeToPixel(long time) {
        int pixel = 0;
        // Example: leftBoundX 30, a 940 px track, 60000 ms and time 15000 give 30 + 940 × 15000 /
        // 60000 = 265. With durationMs 0 and a nonzero bound, the long division throws
        // ArithmeticException, which is caught, and 0 is returned.
        if (durationMs + leftBoundX != 0) {
            try {
                pixel = (int) (leftBoundX + trackWidth * time / durationMs);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return pixel;
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        textSize = (int) DensityUtil.spToPx(10F);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(DensityUtil.dpToPx(1));

        Rect rect = new Rect();
        // Text is measured on a five-character time sample, which sets the label row height and
        // the track inset.
        paint.getTextBounds("00:00", 0, 5, rect);
        textHeight = rect.height();
        textWidth = rect.width();

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline that centres the text on half of textHeight, using the font's top and bottom
        // metrics.
        textBaseline = (int) (textHeight / 2 - fm.top / 2 - fm.bottom / 2);

        leftThumb = getResources().getDrawable(R.drawable.bgm_rangebar_cursor_thumb_selector);
        rightThumb = getResources().getDrawable(R.drawable.bgm_rangebar_cursor_thumb_selector);
        // Matches the initial rightCursorPressed value of true.
        rightThumb.setState(SELECTED_STATE_SET);

        thumbHeight = leftThumb.getIntrinsicHeight();
        thumbWidth = leftThumb.getIntrinsicWidth();
        halfThumbWidth = thumbWidth / 2;

        playIcon = getResources().getDrawable(R.drawable.music_icon_playing);
        playIcon.setState(ENABLED_STATE_SET);
        playIconHeight = playIcon.getIntrinsicHeight();
        playIconWidth = playIcon.getIntrinsicWidth();
        halfPlayIconWidth = playIconWidth / 2;

        tooSmallToastShown = AppSettings.isToastTrimMusicTooSmall();

    }

    public void setOnCallBack(OnRangeChangeListener callBack) {
        callback = callBack;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCurrentPlayTime() {
        return currentPlayTime;
    }

    public void setPreview(boolean previewMode) {
        this.previewMode = previewMode;
        // Preview greys out both thumbs, both labels and the icon; leaving preview restores their
        // states from the press flags.
        if (previewMode) {
            leftThumb.setState(EMPTY_STATE_SET);
            rightThumb.setState(EMPTY_STATE_SET);
            playIcon.setState(EMPTY_STATE_SET);

            leftLabelColor = defaultColor;
            rightLabelColor = defaultColor;


        } else {
            updateThumbStates();
        }
        invalidate();
    }

}
