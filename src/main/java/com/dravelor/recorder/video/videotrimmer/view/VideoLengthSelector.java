/*
 * A two-handle range selector drawn over the frame strip. Handle positions are pixel offsets in
 * posX, set to the two ends on the first measure. Dragging moves the active handle, clamped to the
 * view and kept minGap away from the other handle, then converts its posX to a 0 to 100 percent
 * and reports it to every listener. Press and release report the handle's current percent. onDraw
 * shades outside or between the handles depending on mode, draws top and bottom borders, and draws
 * each handle bitmap twice.
 */
package com.dravelor.recorder.video.videotrimmer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.listener.RangeListener;

import java.util.ArrayList;
import java.util.List;

public class VideoLengthSelector extends View {

    @SuppressWarnings("unused")
    private static final String TAG = VideoLengthSelector.class.getSimpleName();

    /**
     * 1 shades outside each handle and 2 shades between them; any other value draws no shade.
     */
    private int mode = 1;  // double or single thumb mode

    private int width, thumbHeight;
    /**
     * usableWidth is the range of a handle's left edge, the view width minus the handle width;
     * height holds the last measured height and places the bottom border.
     */
    private float usableWidth, height, minX, maxPercent;
    /**
     * Index of the handle being dragged, or -1 when the last press hit none.
     */
    private int activeThumb = 0;
    private float thumbWidth;

    private List<Thumb> thumbs;
    private List<RangeListener> listeners;

    private final Paint overlayPaint = new Paint();
    private final Paint linePaint = new Paint();

    private int leftX, rightX;
    private int minGap;
    private float gapRatio;
    /**
     * Makes the first onMeasure place the handles and send the init event once.
     */
    private boolean needsLayout;

    public VideoLengthSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLengthSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);
            if (array != null) {
                mode = array.getInt(0, 1);
                array.recycle();
            }
        }
        thumbs = Thumb.createThumbs(getResources());
        // Both handles are treated as being as wide as the first one, for hit testing, drawing and
        // the percent maths.
        thumbWidth = Thumb.getFirstWidth(thumbs);
        maxPercent = 100;
        thumbHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        setFocusable(true);
        setFocusableInTouchMode(true);
        needsLayout = true;

        int overlay_color = ContextCompat.getColor(getContext(), R.color.shadow_color);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(overlay_color);
        overlayPaint.setAlpha(0xB1);

        int line_color = ContextCompat.getColor(getContext(), R.color.line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(line_color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // minGap is w times gapRatio, truncated to an int and recomputed only on a size change;
        // for example, w 1000 and gapRatio 0.05 give 50.
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算最短时间段对应的像素宽度
        minGap = (int) (w * gapRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, 1);
        int measuredHeight = resolveSizeAndState(getPaddingBottom() + getPaddingTop() + (int) height + thumbHeight,
                heightMeasureSpec, 1);
        height = measuredHeight;
        setMeasuredDimension(width, measuredHeight);
        minX = 0;
        // For example, width 1080 and handle width 40 give usableWidth 1040.
        usableWidth = width - thumbWidth;
        if (needsLayout) {
            // Handle 0 starts at posX 0 and percent 0; handle 1 starts at posX usableWidth and
            // percent 100.
            for (int i = 0, size = thumbs.size(); i < size; i++) {
                Thumb thumb = thumbs.get(i);
                //缩放比例(0-100)
                thumb.setPercent(i * maxPercent);
                //thumb的实际滑动范围（不代表内容范围，实际上是想象的滑块的左侧滑动范围）
                thumb.setPosX(i * usableWidth);
            }
            // activeThumb starts at 0, so only handle 0's init goes out, and listeners added after
            // the first measure get no init.
            notifyInit(this, activeThumb, getThumbPercent(activeThumb));
            needsLayout = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOverlay(canvas);
        drawLines(canvas);
        drawThumbs(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 makes later move events do nothing until the next press hits a handle.
                activeThumb = findThumbAt(x);
                if (activeThumb != -1) {
                    Thumb thumb = thumbs.get(activeThumb);
                    thumb.setTouchOffset(x);
                    notifyPressed(this, activeThumb, thumb.getPercent());
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeThumb != -1) {
                    Thumb thumb = thumbs.get(activeThumb);
                    notifyReleased(this, activeThumb, thumb.getPercent());
                    result = true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // 按下时没有落在滑块上
                if (activeThumb == -1) {
                    break;
                }
                Thumb thumb = thumbs.get(activeThumb);
                Thumb otherThumb = thumbs.get(activeThumb == 0 ? 1 : 0);
                // Distance since the last free move. touchOffset advances only on a free move, so
                // while a handle is clamped the delta keeps growing, and the handle leaves the
                // clamp only once the finger comes back past that point.
                final float touchMovedX = x - thumb.getTouchOffset();
                float newPos = thumb.getPosX() + touchMovedX;
                // 根据不同的滑动条，对不同的活动进行操作
                if (activeThumb == 0) {
                    // Handle 0's right edge may not come within minGap of handle 1 and snaps to
                    // exactly that limit: handle 1 at 600, width 40 and minGap 50 place it at 510.
                    if (thumb.getWidth() + newPos >= otherThumb.getPosX() - minGap) {
                        // 滑块不能越过另一个滑块
                        thumb.setPosX(otherThumb.getPosX() - thumb.getWidth() - minGap);
                    } else {
                        if (newPos <= minX) {
                            //拖动至视频最左侧
                            thumb.setPosX(minX);

                        } else {//拖动进时间轴
                            thumb.setPosX(thumb.getPosX() + touchMovedX);
                            thumb.setTouchOffset(x);
                        }
                    }
                } else {
                    // Handle 1's left edge may not come within minGap of handle 0's right edge:
                    // handle 0 at 200, width 40 and minGap 50 place it at 290.
                    if (newPos <= otherThumb.getPosX() + otherThumb.getWidth() + minGap) {
                        // 滑块不能越过另一个滑块
                        thumb.setPosX(otherThumb.getPosX() + thumb.getWidth() + minGap);
                    } else {
                        if (newPos >= usableWidth) {
                            thumb.setPosX(usableWidth);

                        } else {//拖动进时间轴
                            thumb.setPosX(thumb.getPosX() + touchMovedX);
                            thumb.setTouchOffset(x);

                        }
                    }
                }

                // The pixel position goes in; setThumbPercent stores it back as posX, then derives
                // and reports the percent.
                setThumbPercent(activeThumb, thumb.getPosX());
                invalidate();
                result = true;
            }
            break;
        }
        return result;
    }

    /**
     * Maps a handle's left-edge pixel to a percent, spreading the handle width over the range so
     * that handle 0 reads 0 at the left end and handle 1 reads 100 at the right end. With
     * usableWidth 1040, handle width 40 and x 520, the base is 50; handle 0 gets 50 + 50 × 40 /
     * 1040 ≈ 51.92, and handle 1 gets 50 − 50 × 40 / 1040 ≈ 48.08.
     */
    private float toPosition(int which, float x) {
        float percent = (x * 100) / usableWidth;
        if (which == 0) {
            percent += ((percent * thumbWidth) / 100) * 100 / usableWidth;
        } else {
            percent -= (((100 - percent) * thumbWidth) / 100) * 100 / usableWidth;
        }
        return percent;
    }

    // 更新利用thumb的x坐标更新这个thumb的缩放比例(0-100)
    private void updateThumbPosition(int thumb) {
        if (thumb < thumbs.size() && !thumbs.isEmpty()) {
            Thumb t = thumbs.get(thumb);
            float pos = toPosition(thumb, t.getPosX());
            t.setPercent(pos);
            notifyChanged(this, thumb, t.getPercent());
        }
    }

    private float getThumbPercent(int which) {
        return thumbs.get(which).getPercent();
    }

    // 更新某个thumb的缩放百分比也同时更新thumb的滑块位置
    private void setThumbPercent(int which, float percent) {
        // posX is set to the argument, which the only caller passes as a pixel position.
        Thumb thumb = thumbs.get(which);
        thumb.setPosX(percent);
        updateThumbPosition(which);
        invalidate();
    }

    // 利用触摸的x轴坐标捕捉这个坐标落在那个滑块位置
    private int findThumbAt(float x) {
        // The hit area runs from posX to posX plus the handle width. The loop does not stop at a
        // match, so where both handles overlap the later one, index 1, wins.
        int index = -1;
        if (!thumbs.isEmpty()) {
            for (int i = 0, size = thumbs.size(); i < size; i++) {
                float left = thumbs.get(i).getPosX();
                float right = left + thumbWidth;
                if (x >= thumbs.get(i).getPosX() && x <= right) {
                    index = thumbs.get(i).getIndex();
                }
            }
        }
        return index;
    }

    // 绘制滑块外侧的阴影区域
    private void drawOverlay(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            Rect scaledOverlayRect;
            switch (mode) {
                // Mode 1 draws one shade per handle: left of handle 0, from the handle width up to
                // its right edge, and right of handle 1, from its left edge to the width minus the
                // handle width.
                case 1:
                    for (Thumb th : thumbs) {
                        if (th.getIndex() == 0) {
                            float x = th.getPosX() + getPaddingLeft();
                            if (x > minX) {
                                Rect leftRect = new Rect((int) thumbWidth, 0, (int) (x + thumbWidth), thumbHeight);
                                canvas.drawRect(leftRect, overlayPaint);
                            }
                        } else {
                            float x = th.getPosX() - getPaddingRight();
                            if (x < usableWidth) {
                                Rect leftRect = new Rect((int) x, 0, (int) (width - thumbWidth), thumbHeight);
                                canvas.drawRect(leftRect, overlayPaint);
                            }
                        }
                    }
                    break;
                // Mode 2 shades from handle 0's right edge to handle 1's left edge.
                case 2:
                    // 双滑动条的时候绘制中间的阴影区域不会让滑块超出
                    scaledOverlayRect = new Rect((int) (thumbs.get(0).getPosX() + getPaddingLeft() + thumbWidth),
                            0,
                            (int) thumbs.get(1).getPosX(),
                            thumbHeight);
                    canvas.drawRect(scaledOverlayRect, overlayPaint);
                    break;
            }
        }
    }

    // 绘制滑块外侧的边框
    private void drawLines(Canvas canvas) {
        Rect rect1, rect2;
        if (!thumbs.isEmpty()) {
            for (Thumb th : thumbs) {
                if (th.getIndex() == 0) {
                    leftX = (int) (th.getPosX() + getPaddingLeft());
                } else {
                    rightX = (int) (th.getPosX() - getPaddingRight());
                }
            }
            // Both borders are 6 px tall and span from handle 0's left edge to handle 1's right
            // edge; the bottom one ends at the measured height.
            rect1 = new Rect(leftX, 0, (int) (rightX + thumbWidth), 6);
            rect2 = new Rect(leftX, (int) height - 6, (int) (rightX + thumbWidth), (int) height);
            canvas.drawRect(rect1, linePaint);
            canvas.drawRect(rect2, linePaint);
        }
    }

    // 绘制滑块图标
    private void drawThumbs(Canvas canvas) {
        // Each handle bitmap is drawn twice: near the top at y 6, and again below the frame area
        // at the top padding plus thumbHeight.
        if (!thumbs.isEmpty()) {
            for (Thumb th : thumbs) {
                if (th.getIndex() == 0) {
                    canvas.drawBitmap(th.getBitmap(), th.getPosX() + getPaddingLeft(), 6, null);
                    canvas.drawBitmap(th.getBitmap(), th.getPosX() + getPaddingLeft(), getPaddingTop() + thumbHeight, null);
                } else {
                    canvas.drawBitmap(th.getBitmap(), th.getPosX() - getPaddingRight(), 6, null);
                    canvas.drawBitmap(th.getBitmap(), th.getPosX() + getPaddingLeft(), getPaddingTop() + thumbHeight, null);
                }
            }
        }
    }

    /**
     * Each notify method does nothing until a listener is added, then calls the listeners in the
     * order they were added.
     */
    private void notifyInit(VideoLengthSelector scaleSelector, int thumb, float percent) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onRangeInit(scaleSelector, thumb, percent);
            }
        }
    }

    private void notifyChanged(VideoLengthSelector scaleSelector, int thumb, float percent) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onRangeChanged(scaleSelector, thumb, percent);
            }
        }
    }

    private void notifyPressed(VideoLengthSelector scaleSelector, int thumb, float percent) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onRangePressed(scaleSelector, thumb, percent);
            }
        }
    }

    private void notifyReleased(VideoLengthSelector scaleSelector, int thumb, float percent) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onRangeReleased(scaleSelector, thumb, percent);
            }
        }
    }


    /**
     * Returns the live list, so changes made by a caller affect this view.
     */
    public List<Thumb> getThumbs() {
        return thumbs;
    }

    /** Adds a listener for the thumbs' init, change, press and release events. */
    public void addRangeListener(RangeListener listener) {
        // The same listener added twice gets every event twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void setType(int type) {
        mode = type;
        this.invalidate();
        this.setVisibility(View.VISIBLE);
    }

}
