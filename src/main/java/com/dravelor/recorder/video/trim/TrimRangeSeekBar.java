/*
 * Draws a video trim bar: ten frame thumbnails over a background mask, a translucent shade, and
 * two draggable handles. setVideoInfo supplies the path, duration and initial range in
 * milliseconds, and it must come before layout, since onSizeChanged turns those times into handle
 * positions with timeToX and starts thumbnail extraction on a TaskExecutor task. Dragging moves
 * leftX or rightX in pixels and clamps them; notifyRangeChanged converts the moved edge back to a
 * time and reports onRangeChanging. Release or cancel reports onRangeSelected.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.async.KeyedHandler;
import com.dravelor.recorder.async.TaskExecutor;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.prefs.AppSettings;

public class TrimRangeSeekBar extends View {

    private Drawable maskDrawable;
    private int maskWidth;
    private int maskHeight;
    private Rect maskBounds;

    private Paint maskPaint;
    /**
     * ARGB black with alpha 0xB3, i.e. 179 of 255, so the shade is about 70% opaque.
     */
    private int maskColor = 0xB3000000;

    private Drawable handleDrawable;
    private Drawable handleSelectedDrawable;

    private boolean rightDragging;
    private boolean leftDragging;

    private int handleWidth;
    private int handleHeight;
    private int handleTop;
    /**
     * The mask starts handleWidth minus this inset from each padded edge, so it reaches 8dp under
     * each handle.
     */
    private int handleInset;
    /**
     * Margin above and below the thumbnail strip; it starts at 8dp, but onSizeChanged replaces it
     * with 18% of the view height.
     */
    private int barInset;

    private String videoPath;

    /**
     * Pixel length of the time axis: view width minus both handle widths and the horizontal
     * padding.
     */
    private int trackWidth;

    private int viewWidth;
    private int viewHeight;
    private long startTime;
    private long endTime;

    private int duration;
    /**
     * leftX is the right edge of the left handle and marks startTime; rightX is the left edge of
     * the right handle and marks endTime.
     */
    private int leftX;
    private int rightX;
    private int thumbHeight;
    /**
     * Smallest pixel distance allowed between leftX and rightX while dragging; it stays 0 when
     * duration is 0.
     */
    private int minHandleGap;

    /**
     * Loaded from AppSettings, so the too-small toast appears once across launches.
     */
    private boolean tooSmallWarned;
    private float lastTouchX;

    /**
     * Value 1 shades the parts outside the range; any other value set through setType shades the
     * range itself.
     */
    private int selectionMode = 1;
    private RangeChangeListener rangeListener;
    /**
     * Frames keyed by index 0 to 9; created on the first delivered frame.
     */
    private LongSparseArray<Bitmap> frameThumbs = null;

    private int highlightColor;
    private int borderWidth = DensityUtil.dpToPx(0.5f);

    public TrimRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleInset = barInset = DensityUtil.dpToPx(8);
        highlightColor = context.getResources().getColor(R.color.white);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);

        handleDrawable = getResources().getDrawable(R.drawable.edit_icon_handle);
        handleSelectedDrawable = getResources().getDrawable(R.drawable.edit_icon_handle_selected);

        maskDrawable = getResources().getDrawable(R.drawable.mask);
        maskWidth = maskDrawable.getIntrinsicWidth();
        maskHeight = maskDrawable.getIntrinsicHeight();


        // The handle keeps the drawable's aspect ratio at a 52dp height, e.g. a 40x120 drawable
        // with a 156 px height gives a handleWidth of 52.
        int desiredWidth = handleDrawable.getIntrinsicHeight();
        int actualWidth = handleDrawable.getIntrinsicWidth();

        handleHeight = DensityUtil.dpToPx(52);
        handleWidth = (int) ((actualWidth * 1.0f / desiredWidth) * handleHeight);

        tooSmallWarned = AppSettings.isToastTrimTooSmall();
    }


    /**
     * 决定view的尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's measure, but the height is always 58dp whatever
        // heightMeasureSpec says.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = (int) DensityUtil.dpToPx(58);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 尺寸发生变化的时候，回调
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Layout depends only on width, so a height-only change recomputes nothing.
        super.onSizeChanged(w, h, oldw, oldh);

        //当前view的宽度真正发生改变的时候，会进行初始化处理
        if (w != oldw) {

            // At 3x density the height is 174 px, so barInset is 31 and thumbHeight is 112.
            barInset = (int) (viewHeight * .18f);

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();

            // Must be set before the timeToX calls below, which scale by it.
            trackWidth = viewWidth - handleWidth * 2 - paddingLeft - paddingRight;
            thumbHeight = viewHeight - barInset * 2;

            //初始化左边手柄的位置(X坐标)
            leftX = timeToX(startTime);

            //初始化右边手柄的位置(X坐标)
            rightX = timeToX(endTime);

            if (duration != 0) {
                // With viewWidth 720 and duration 60000 this gives 12 px, the width one second
                // would take if the whole view spanned the clip.
                minHandleGap = (int) ((viewWidth) * 1000L / duration);
            }
            handleTop = (viewHeight - handleHeight) / 2;
            int insetX = handleWidth - handleInset;
            // The mask spans the full height between the two handle slots, less handleInset on
            // each side.
            maskBounds = new Rect(insetX + paddingLeft, 0, viewWidth - insetX - paddingRight, viewHeight);
            maskDrawable.setBounds(maskBounds);

            //当尺寸发生变化的时候，回调生成视频的缩略图
            loadThumbnails(trackWidth);
        }
    }

    /**
     * 绘制要显示的图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws back to front so the handles sit above the shade and the thumbnails.
        super.onDraw(canvas);
        drawMask(canvas);
        drawThumbnails(canvas);
        drawSelection(canvas);
        drawHandles(canvas);
    }

    private void drawMask(Canvas canvas) {
        maskDrawable.draw(canvas);
    }


    private void drawThumbnails(Canvas canvas) {
        if (frameThumbs != null) {
            canvas.save();
            // Thumbnails are laid left to right from the end of the left handle slot, each
            // advancing by its own width; null frames are skipped.
            int offset = handleWidth + getPaddingLeft();
            int startX = offset;
            for (int i = 0; i < frameThumbs.size(); i++) {
                Bitmap bit = frameThumbs.get(i);
                if (bit != null) {
                    canvas.drawBitmap(bit, startX, barInset, null);
                    startX += bit.getWidth();
                }
            }
        }
    }


    private void drawSelection(Canvas canvas) {
        maskPaint.setColor(maskColor);

        if (selectionMode != 1) {
            // Mode 1 darkens from the track start to the left handle and from the right handle to
            // the track end; other modes darken the span between the handles.
            canvas.drawRect(leftX, barInset, rightX, viewHeight - barInset, maskPaint);
        } else {
            canvas.drawRect(handleWidth + getPaddingLeft(), barInset, leftX - handleWidth, viewHeight - barInset, maskPaint);
            canvas.drawRect(rightX + handleWidth, barInset, viewWidth - handleWidth - getPaddingRight(), viewHeight - barInset, maskPaint);
        }
    }

    private void drawHandles(Canvas canvas) {
        drawLeftHandle(canvas, leftDragging ? handleSelectedDrawable : handleDrawable);
        drawRightHandle(canvas, rightDragging ? handleSelectedDrawable : handleDrawable);
    }

    private void drawLeftHandle(Canvas canvas, Drawable drawable) {
        // The left handle lies entirely left of leftX, and the right handle entirely right of
        // rightX, so they never cover the selection.
        drawable.setBounds(leftX - handleWidth, handleTop, leftX, handleTop + handleHeight);
        drawable.draw(canvas);
    }

    private void drawRightHandle(Canvas canvas, Drawable drawable) {
        drawable.setBounds(rightX, handleTop, rightX + handleWidth, handleTop + handleHeight);
        drawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                leftDragging = rightDragging = false;
                // Each hit zone is twice the handle width and extends outward, e.g. with leftX 180
                // and handleWidth 52 a touch between 76 and 180 grabs the left handle.
                if (leftX - handleWidth * 2 < x && x < leftX) {
                    leftDragging = true;
                } else if (rightX < x && x < rightX + handleWidth * 2) {
                    rightDragging = true;
                }
                invalidate();
                // Clips under 1100 ms cannot be trimmed; returning false means no further events
                // arrive for this gesture.
                if (duration < 1100) {
                    showTooSmallToast();
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Offset from the previous event; lastTouchX is updated for every event, including
                // ACTION_DOWN, so the first move is measured from the touch point.
                float diff = x - lastTouchX;
                if (diff != 0) {
                    if (leftDragging) {
                        leftX = (int) (diff + leftX);
                        // The left bound is applied before the gap, so the gap wins when the two
                        // conflict.
                        if (leftX < handleWidth + getPaddingLeft()) {
                            leftX = handleWidth + getPaddingLeft();
                        }

                        if (leftX > rightX - minHandleGap) {
                            leftX = rightX - minHandleGap;
                        }
                        notifyRangeChanged();
                        invalidate();
                    } else if (rightDragging) {
                        rightX = (int) (diff + rightX);
                        // The gap is applied before the right bound, so the right bound wins when
                        // the two conflict.
                        if (rightX < leftX + minHandleGap) {
                            rightX = leftX + minHandleGap;
                        }
                        if (rightX > viewWidth - handleWidth - getPaddingRight()) {
                            rightX = viewWidth - handleWidth - getPaddingRight();
                        }
                        notifyRangeChanged();
                        invalidate();
                    }
                }
                break;

            // Reports on every release or cancel, even when no handle moved.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rangeListener != null) {
                    rangeListener.onRangeSelected(startTime, endTime);
                }
                break;

            default:
        }

        lastTouchX = x;
        return true;
    }

    /**
     * Shows the toast at most once, and stores the flag so it stays shown-once after restarts.
     */
    public void showTooSmallToast() {
        if (!tooSmallWarned) {
            Toast t = Toast.makeText(getContext(), R.string.can_not_trimmed_too_small, Toast.LENGTH_SHORT);
            t.show();
            VdsAgent.showToast(t);
            AppSettings.setToastTrimTooSmall(true);
            tooSmallWarned = true;
        }
    }

    private void notifyRangeChanged() {
        // Skips conversion before layout or before setVideoInfo, when either value is still 0.
        if (duration == 0 || trackWidth == 0) {
            return;
        }

        if (leftDragging) {
            // Inverse of timeToX: with handleWidth 30, no padding, trackWidth 600 and duration
            // 60000, leftX 180 gives 150/600 of 60000 = 15000 ms.
            startTime = (long) ((leftX - handleWidth - getPaddingLeft()) * 1.0f / trackWidth * duration);
            // A range under 1300 ms is forced to exactly 1000 ms by moving only the time; leftX
            // stays where the pixel clamps put it.
            if (endTime - startTime < 1300) {
                showTooSmallToast();
                startTime = endTime - 1000;
            }
        } else {
            endTime = (long) ((rightX - handleWidth - getPaddingLeft()) * 1.0f / trackWidth * duration);
            if (endTime - startTime < 1300) {
                showTooSmallToast();
                endTime = startTime + 1000;
            }
        }

        if (rangeListener != null) {
            rangeListener.onRangeChanging(leftDragging, startTime, endTime);
        }
    }


    /**
     * Extracts ten evenly spaced frames off the UI path, crops each to the strip's aspect ratio,
     * scales it to one tenth of targetWidth, and hands it to addThumbnail. Failures are printed
     * and end extraction.
     */
    private void loadThumbnails(final int targetWidth) {
        TaskExecutor.Task task = new TaskExecutor.Task("", 0L, "") {
            @Override
            public void doWork() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    String timeString =
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration metadata is in milliseconds; multiplying by 1000 gives
                    // microseconds, the unit getFrameAtTime expects, so the frames fall at 0, 1/10
                    // and so on up to 9/10 of the clip.
                    long videoLengthInMs = Integer.parseInt(timeString) * 1000L;
                    //图片间隔
                    long intervalInMs = videoLengthInMs / 10;

                    //随便目前的宽高，算出每个图片的大致宽度
                    int thumbWidth = (int) (targetWidth * 1.0f / 10);
                    int thumbHeight = TrimRangeSeekBar.this.thumbHeight;
                    // Target aspect ratio, e.g. 60 / 112 = 0.536 for a 600 px track at 3x density.
                    float scale = 1.0f * thumbWidth / thumbHeight;

                    int width = 0;
                    int height = 0;
                    int left = 0;
                    int top = 0;
                    Matrix matrix = new Matrix();

                    for (int i = 0; i < 10; i++) {
                        Bitmap bitmap = retriever.getFrameAtTime(i * intervalInMs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            // The crop and matrix are computed once from the first non-null frame
                            // and reused for every later frame.
                            if (width == 0 && bitmap != null) {
                                float ts = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                                // For a 1920x1080 frame the ratio is 1.78, which is above 0.536,
                                // so the full height is kept: the width is 578, left is 671, and
                                // the scale is 112/1080, giving about 60x112.
                                if (ts < scale) {
                                    //当图片的宽高比比scale小，根据宽度等比例缩放
                                    width = bitmap.getWidth();
                                    height = (int) (width / scale);
                                    top = (bitmap.getHeight() - height) / 2;
                                    float scaleW = thumbWidth * 1.0f / width;
                                    matrix.postScale(scaleW, scaleW);
                                } else {
                                    //否则根据高度等比例缩放
                                    height = bitmap.getHeight();
                                    width = (int) (scale * height);
                                    left = (bitmap.getWidth() - width) / 2;
                                    float scaleH = thumbHeight * 1.0f / height;
                                    matrix.postScale(scaleH, scaleH);
                                }
                            }
                            // A null frame makes createBitmap throw; the exception is caught and
                            // null is stored for that index.
                            bitmap = Bitmap.createBitmap(bitmap, left, top, width, height, matrix, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        addThumbnail(i, bitmap);
                    }
                    try {
                        retriever.release();
                    } catch (java.io.IOException ignored) {
                        // release() declares IOException from API 29 on; nothing is left to free here
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TaskExecutor.execute(task);
    }

    public void setType(int type) {
        selectionMode = type;
    }

    /**
     * Posted through KeyedHandler with no delay. The map is created lazily there, and each insert
     * triggers a redraw.
     */
    private void addThumbnail(final int index, final Bitmap bitmap) {
        KeyedHandler.postDelayed("", new Runnable() {
            @Override
            public void run() {
                if (frameThumbs == null) {
                    //创建LongSparseArray
                    frameThumbs = new LongSparseArray<>();
                }
                frameThumbs.put(index, bitmap);
                invalidate();
            }
        }, 0);
    }

    public int timeToX(long time) {
        // Maps a time to leftX or rightX. A time equal to duration lands exactly on the right
        // bound, avoiding float rounding; otherwise the position is time/duration of trackWidth
        // plus handleWidth and left padding.
        return time == duration ? viewWidth - handleWidth - getPaddingRight() : (int) (time * 1.0f / duration * trackWidth + handleWidth) + getPaddingLeft();
    }


    /**
     * Must be called before the first size change, which positions the handles from these values.
     * Clips under 1100 ms ignore end and select the whole clip.
     */
    public void setVideoInfo(String videoPath, int duration, long start, long end) {
        this.videoPath = videoPath;
        this.duration = duration;
        this.startTime = start;
        if (duration < 1100) {
            this.endTime = duration;
        } else {
            this.endTime = end;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }


    public void setOnRangeChangeCallBack(RangeChangeListener l) {
        rangeListener = l;
    }

    public interface RangeChangeListener {
        void onRangeSelected(long newStart, long newEnd);

        void onRangeChanging(boolean leftChanged, long newStart, long newEnd);
    }

}
