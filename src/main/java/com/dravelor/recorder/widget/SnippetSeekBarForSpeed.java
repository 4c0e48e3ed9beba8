/*
 * A horizontal timeline of video time with a needle fixed at the view's center. Times map to
 * pixels through scale, and scrollOffset (in pixels) shifts the strip so that the time under the
 * needle is about scrollOffset / scale. Snippets live in one list; onDraw paints them as colored
 * bars over a nine-patch mask, and the selected snippet gets two handle bitmaps. On touch, a press
 * near a handle of the selected snippet drags that edge, bounded by neighboring snippets and
 * helped by timed auto-scroll; any other drag scrolls the strip. Every scroll goes through
 * scrollBy, which clamps the offset, notifies listeners and picks the snippet under the needle.
 * Call setMaxValue before adding snippets, because end times are clamped to it.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnippetSeekBarForSpeed extends View {
    private static final String TAG = SnippetSeekBarForSpeed.class.getSimpleName();

    /**
     * The initial scrollOffset; zero puts time 0 under the needle.
     */
    private static final int START_OFFSET = 0;

    /**
     * Both constructors reach here, so the tracker is created once, and after the field
     * initializers have already built the snippets list it receives.
     */
    public SnippetSeekBarForSpeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTracker();
    }

    public SnippetSeekBarForSpeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initTracker() { // 初始化片段跟踪器
        snippetTracker = new SnippetTracker(this, snippets);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface OffsetChangeListener {
        void onOffsetChanged(int dx);
    }

    public interface CenterValueListener {
        void onCenterValueChanged(long value);
    }

    public interface CenterSnippetListener {
        void onSnippetCentered(Snippet snippet);
        void onSnippetUncentered(Snippet snippet);
    }

    public interface SlideListener {
        void onHandlePressed(int index);
        void onHandleDragged(int index, long time);
        void onHandleReleased(int index);
    }

    /**
     * Start and end are in the same time unit as maxValue; the code treats 1000 as one second. The
     * natural ordering compares start times only.
     */
    public static class Snippet implements Comparable {

        public long snippetId;
        public long startTime; // 视频时间
        public long endTime;

        @Override
        public int compareTo(Object another) {
            return compareWith((Snippet)another);
        }

        public int compareWith(Snippet another) {
            return compareStartTo(another);
        }

        Snippet(long id, long start, long end) {
            this.snippetId = id;
            startTime = start;
            endTime = end;
        }

        // 保持start小于end; 保持start不小于0
        void clampStartTime() {
            // Example: with endTime 5000 and startTime dragged to 4500, startTime becomes 4000.
            // The tip shows only once, because the stored flag is then set false. The floor at 0
            // is applied last, so with endTime 500 the result is 0, not -500.
            if (startTime > endTime - 1000) {//小于一秒
                if (SettingsStore.getInstance().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                    SettingsStore.getInstance().put("show_snippet_tip", false);
                }

                startTime = endTime - 1000;
            }

            if (startTime < 0) {
                startTime = 0;
            }
        }

        // 保持end大于start; 保持end 不大于maxValue
        void clampEndTime(long maxValue) {
            // Example: with startTime 2000 and endTime dragged to 2600, endTime becomes 3000. The
            // maxValue cap is applied last and wins, so with maxValue 2500 the end ends at 2500.
            if (endTime < startTime + 1000) {//小于一秒
                if (SettingsStore.getInstance().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                    SettingsStore.getInstance().put("show_snippet_tip", false);
                }
                endTime = startTime + 1000;
            }

            if (endTime > maxValue) {
                endTime = maxValue;
            }
        }

        /**
         * A null argument compares as equal (0) rather than throwing.
         */
        public int compareStartTo(Snippet another) {
            if (another == null) {
                return 0;
            }

            if (this.startTime < another.startTime) {
                return -1;
            } else if (this.startTime > another.startTime) {
                return 1;
            }
            return 0;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    // 跟踪片段改变事件
    private class SnippetTracker {
        /**
         * Holds the view's own snippets list reference, so it sees every add and remove made
         * through the view.
         */
        SnippetSeekBarForSpeed view;
        List<Snippet> snippets;

        SnippetTracker(SnippetSeekBarForSpeed view, List<Snippet> snippets) {
            this.view = view;
            this.snippets = snippets;
        }

        // 片段改变时的回调, 目前不做处理
        void onSnippetChanged(Snippet target) {
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Snippet> snippets = new ArrayList<Snippet>(); // 记录了所有片段的信息
    private SnippetTracker snippetTracker;
    private long maxValue; // 时间区间, [0, maxValue]
    /**
     * Time under the needle is about scrollOffset / scale; clampOffset keeps this in [0, maxValue
     * * scale].
     */
    private int scrollOffset = START_OFFSET; // 滚动偏移的像素数
    private OffsetChangeListener offsetListener;
    private CenterValueListener centerValueListener;

    private int selectionColor = AppContext.getAppContext().getResources().getColor(R.color.snippet_sel_color); // 选区的颜色
    private int maskHeight = 0; // 遮罩的高度, 影响绘图
    private int maskTopMargin = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_top_margin);// pixel
    private int maskLeftMargin = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_left_margin);// pixel
    /**
     * Pixels per time unit. Example: at scale 0.1, 1000 time units span 100 px.
     */
    private float scale = 1.0f;
    /**
     * Set from outside and used only to size the mask in drawMask.
     */
    private int contentWidth; // pixel

    private CenterSnippetListener centerSnippetListener;
    /**
     * Either the snippet under the needle (kept current by scrollBy and addSnippetAt) or one
     * chosen by setSelSnippet; it is the only snippet drawn with handles.
     */
    private Snippet selectedSnippet; // 当前选中的片段
    /**
     * Captured from selectedSnippet on ACTION_DOWN, so a handle drag keeps editing the same
     * snippet even if scrolling changes the selection; cleared on release.
     */
    private Snippet pressedSnippet;

    /**
     * -1 means no touch is in progress; setCenterNeedleValue relies on this to ignore external
     * moves during a gesture.
     */
    private float lastX = -1; // 上一次在滚动条上触碰的x坐标
    private float downX = -1; // 按下时的触碰x坐标

    private int dragHandle = 0; //拖动的节点. 0为没有 1为start, 2为end.

    /**
     * Read by SeekHandler to decide whether to post the next scroll step.
     */
    private boolean autoScrolling = false;
    private Handler scrollHandler = new SeekHandler(this);

    /**
     * Offset callback
     */
    public void setOnOffsetChangeListener(OffsetChangeListener listener) {
        offsetListener = listener;
    }

    public void setCenterValueChangeListener(CenterValueListener listener) {
        centerValueListener = listener;
    }

    public void setCenterSnippetListener(CenterSnippetListener listener) {
        centerSnippetListener = listener;
    }

    public void setMaxValue(long value) {
        this.maxValue = value;
    }

    /**
     * Uses the wall-clock millisecond as the ID. Two calls in the same millisecond collide, and
     * the second returns -1. Here length is the end time, not a duration.
     */
    public long addSnippet(long videoTime, long length) {
        return addSnippetAt(System.currentTimeMillis(), videoTime, length);
    }

    /**
     * 在一个位置插入片段。若起点有效(不小于0且小于结束时间)且ID不重复，插入成功
     * @param position 插入的位置
     * @param length 片段的结束时间
     * @return 片段ID, 失败时返回-1
     */
    public long addSnippetAt(long snippetID, long position, long length) {
        // Checks run against the unclamped end. Example: position 2000 with end 1000 returns -1.
        // With maxValue 5000, an end of 8000 becomes 5000. The one-second minimum is not applied
        // here.
        if (position < 0) {
            return -1;
        }

        if (position >= length) {
            return -1;
        }

        if (length > maxValue) {
            length = maxValue;
        }

        long snippetId = snippetID;

        // IDs must be unique; a duplicate is rejected before anything is added.
        for (Snippet snippet : snippets) {
            if (snippet.snippetId == snippetId) {
                return -1;
            }
        }

        Snippet newSnippet = new Snippet(snippetId, position, length);
        snippets.add(newSnippet);

        // A new snippet under the needle takes the selection, and the previous one gets its
        // uncentered callback first.
        if (coversCenter(newSnippet)) {
            if (selectedSnippet != null) {
                if (centerSnippetListener != null) {
                    centerSnippetListener.onSnippetUncentered(selectedSnippet);
                }
            }

            selectedSnippet = newSnippet;
            if (centerSnippetListener != null) {
                centerSnippetListener.onSnippetCentered(selectedSnippet);
            }
        }

        invalidate();

        return snippetId;
    }

    public long addSnippet(long snippetID, long position, long length) {
        return addSnippetAt(snippetID, position, length);
    }

    /**
     * Does nothing if the ID is already selected. An unknown ID leaves the selection unchanged but
     * still redraws. No scrolling happens, so the chosen snippet may sit off the needle until the
     * next scrollBy drops it.
     */
    public void setSelSnippet(long ID) {

        if(selectedSnippet!=null&&selectedSnippet.snippetId==ID){
            return;
        }

        for(Snippet snippet : snippets){
            if(snippet.snippetId != ID){
                continue;
            }

            if (selectedSnippet != null) {
                if (centerSnippetListener != null) {
                    centerSnippetListener.onSnippetUncentered(selectedSnippet);
                }
            }

            selectedSnippet = snippet;
            if (centerSnippetListener != null) {
                centerSnippetListener.onSnippetCentered(selectedSnippet);
            }

            break;
        }

        invalidate();
    }

    /**
     * Removing the selected snippet also clears the selection and fires onSnippetUncentered; an
     * unknown ID only redraws.
     */
    public void removeSnippet(long id) {
        Snippet snippet = null;
        for (Snippet item : snippets) {
            if (item.snippetId == id) {
                snippet = item;
                break;
            }
        }

        if (snippet != null) {
            snippets.remove(snippet);
            clearIfSelected(snippet);
        }
        invalidate();
    }

    private void clearIfSelected(Snippet snippet) {
        if (selectedSnippet != null) {
            if (snippet == selectedSnippet) {
                if (centerSnippetListener != null) {
                    centerSnippetListener.onSnippetUncentered(snippet);
                }
                selectedSnippet = null;
            }
        }
    }

    /**
     * Returns the live list that drawing and touch handling iterate, not a copy.
     */
    public List<Snippet> getAllSnippets() {
        return  snippets;
    }

    /**
     * 按给定距离滚动
     */
    public void setOffset(float dx) {
        // Going through scrollBy means the offset is clamped and all listeners fire; moves smaller
        // than 0.01 px are ignored.
        this.scrollBy(dx);
        invalidate();
    }

    /**
     * 设置遮罩高度
     */
    public void setMaskHeight(int h) {
        this.maskHeight = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order sets the stacking: mask at the bottom, then bars, then handles, with the
        // needle on top.
        drawMask(canvas);

        for (Snippet snippet : snippets) {
            drawSnippetRange(canvas, snippet);
        }

        drawHandles(canvas, selectedSnippet);
        drawIndicator(canvas);
    }

    private Paint paint;
    private Rect snippetRect;
    private Rect indicatorRect;
    private Bitmap indicatorBitmap;
    private Paint snippetPaint;

    private void drawIndicator(Canvas canvas) {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        if (indicatorBitmap == null) {
            indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_indicator);
        }

        // The rectangle is computed on the first draw and reused, so it reflects the view size at
        // that moment.
        if (indicatorRect == null) {
            indicatorRect = new Rect();
            indicatorRect.set(getWidth() / 2 - indicatorBitmap.getWidth() / 2, 0, getWidth() / 2 + indicatorBitmap.getWidth() / 2, getHeight());
        }

        canvas.drawBitmap(indicatorBitmap, null, indicatorRect, paint);
    }

    private NinePatchDrawable maskDrawable; // 遮罩 Drawable

    private void drawSnippetRange(Canvas canvas, Snippet snippet) {
        if (snippetRect == null) {
            snippetRect = new Rect();
        }

        if (snippetPaint == null) {
            snippetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        snippetPaint.setColor(selectionColor);

        int width = getWidth();
        int height = getHeight();

        // A maskHeight of 0 means the bar uses the full view height.
        int h = height;
        if (maskHeight != 0) {
            h = maskHeight; // 规定选区高度
        }

        // Bottom-aligns the bar maskTopMargin above the view's bottom edge. Example: height 100,
        // maskHeight 60 and margin 10 give top 30 and bottom 90.
        int offsetTop = height - h - maskTopMargin;

        // Example: scale 0.1, width 1000, scrollOffset 200 and a start of 1000 give x = 100 - 200
        // + 500 = 400.
        snippetRect.set((int) (timeToX(snippet.startTime) - scrollOffset + width / 2),
                offsetTop,
                (int) (timeToX(snippet.endTime) - scrollOffset + width / 2),
                h + offsetTop);

        canvas.drawRect(snippetRect, snippetPaint);
    }

    private Bitmap handleBitmap;
    private Bitmap selectedHandleBitmap;

    /**
     * Reuses snippetRect, which relies on drawSnippetRange having created it earlier in the same
     * onDraw. The left handle ends exactly at the start pixel and the right handle begins at the
     * end pixel, so both sit outside the bar.
     */
    private void drawHandles(Canvas canvas, Snippet snippet) {
        if (snippet != null) {
            int width = getWidth();
            int height = getHeight();

            float sPX = timeToX(snippet.startTime) - scrollOffset + width / 2; //起点坐标
            float ePX = timeToX(snippet.endTime) - scrollOffset + width / 2; //终点坐标

            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            if (handleBitmap == null) {
                handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_handle);
            }

            if (selectedHandleBitmap == null) {
                selectedHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_handle_selected);
            }

            Bitmap leftHandle = handleBitmap;
            Bitmap rightHandle = handleBitmap;

            // Only the handle being dragged, per dragHandle, uses the highlighted bitmap.
            if (dragHandle == 1) {
                leftHandle = selectedHandleBitmap;
            } else if (dragHandle == 2) {
                rightHandle = selectedHandleBitmap;
            }

            snippetRect.set((int)(sPX - handleBitmap.getWidth()), 0, (int)sPX, height);
            canvas.drawBitmap(leftHandle, null, snippetRect, paint);
            snippetRect.set((int)ePX, 0, (int)(ePX+handleBitmap.getWidth()), height);
            canvas.drawBitmap(rightHandle, null, snippetRect, paint);
        }
    }

    // 绘制遮罩
    private void drawMask(Canvas canvas) {
        if (maskDrawable == null) {
            maskDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.mask);
        }

        // The mask starts at time 0's screen position, widened by maskLeftMargin on each side, and
        // is capped at the view width plus both margins. Example: width 1000, scrollOffset 200,
        // margin 20 and contentWidth 3000 give start 280, and the end of 3320 is capped to 1040.
        float start = timeToCenteredX(0) - scrollOffset - maskLeftMargin;
        int realScrollStart = (int) start;
        int realScrollEnd = realScrollStart + contentWidth + 2 * maskLeftMargin;

        if (realScrollEnd > getWidth() + 2 * maskLeftMargin) {
            realScrollEnd = getWidth() + 2 * maskLeftMargin;
        }

        // The start is floored only after the end was derived from the unfloored start.
        if (start < -maskLeftMargin) {
            start = -maskLeftMargin;
        }

        maskDrawable.setBounds((int) start, 0, realScrollEnd, getHeight());
        maskDrawable.draw(canvas);
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * Falls back to 50 px until the handle bitmap has been decoded by a draw with a selection.
     */
    private int getSliderWidth() {
        if (handleBitmap != null) {
            return handleBitmap.getWidth();
        }

        return 50;
    }

    public void setRatio(float ratio) {
        // The time under the needle is kept fixed across the zoom. Example: offset 200 at scale
        // 0.1 gives time 2000; at ratio 0.2 the offset becomes 400.
        long timeValue = xToTime((float) scrollOffset + getWidth() / 2); //得到当前界面中间时间值
        scale = ratio;
        scrollOffset = (int) timeToX(timeValue); //按新比例将时间值转换成像素，刷新
        clampOffset();
        invalidate();
    }

    private float timeToX(long value) {
        return value * scale;
    }

    private float timeToCenteredX(long value) {
        int width = getWidth();
        // width / 2 is integer division, so an odd width puts the center half a pixel left.
        return width / 2 + value * scale;
    }

    private long xToTime(float x) {
        // Inverse of timeToCenteredX, clamped to [0, maxValue]. Callers pass scrollOffset + x to
        // get the time under screen x. Example: width 1000, scale 0.1, offset 200 and touch x 700
        // give (900 - 500) / 0.1 = 4000.
        long result = (long) ((x - getWidth() / 2) / scale);
        if (result < 0) {
            result = 0;
        } else if (result > maxValue) {
            result = maxValue;
        }
        return result;
    }

    public void setCenterNeedleValue(long value) {
        int offset = (int) (timeToCenteredX(value) - getWidth() / 2);
        // External updates are ignored while a finger is down. The center-value listener is
        // detached during the move so it does not hear its own value echoed back, while the offset
        // and snippet listeners still fire.
        if (lastX < 0) {
            CenterValueListener listener = centerValueListener;
            centerValueListener = null;
            setOffset(offset - scrollOffset);
            centerValueListener = listener;
        }
    }

    public long getCenterNeedleValue() {
        // Example: offset 200 at scale 0.1 gives 200.5 / 0.1 = 2005, then it is clamped to [0,
        // maxValue].
        long result = (long) ((scrollOffset + 0.5f) / scale);
        if (result < 0) {
            result = 0;
        } else if (result > maxValue) {
            result = maxValue;
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    private SlideListener slideListener;

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the MOVE and UP events coming after DOWN.
        int action = event.getAction();
        float currentX;

        switch (action) {
            case MotionEvent.ACTION_DOWN: // 按下
                currentX = event.getX();

                Snippet snippet = getSelSnippet();

                if (snippet == null) {
                    dragHandle = 0;
                } else {
                    float sx = timeToCenteredX(snippet.startTime) - scrollOffset;
                    float ex = timeToCenteredX(snippet.endTime) - scrollOffset;
                    int sw = getSliderWidth();

                    // Each handle's hit zone is plus or minus the slider width around its edge.
                    // Example: sw 50 and sx 400 accept x in (350, 450). The start is tested first,
                    // so it wins when the two zones overlap on a short snippet.
                    if (currentX > sx - sw && currentX < sx + sw) {
                        dragHandle = 1;
                    } else if (currentX > ex - sw && currentX < ex + sw) {
                        dragHandle = 2;
                    } else {
                        dragHandle = 0;
                    }
                }

                if (slideListener != null) {
                    slideListener.onHandlePressed(dragHandle);
                }

                lastX = currentX;
                downX = currentX;
                pressedSnippet = snippet;
                break;
            // UP falls through to CANCEL, so both end the gesture the same way.
            case MotionEvent.ACTION_UP: // 弹起

            case MotionEvent.ACTION_CANCEL:// 取消
                stopAutoScroll();

                if (pressedSnippet != null) {
                    if (dragHandle != 0) {
                        // Only after a handle drag is the view re-aligned so the edited snippet
                        // stays under the needle.
                        snapIntoView(pressedSnippet);
                    }
                }

                if (slideListener != null) {
                    slideListener.onHandleReleased(dragHandle);
                }

                pressedSnippet = null;
                dragHandle = 0;
                lastX = -1;
                break;

            case MotionEvent.ACTION_MOVE: //滑动
                currentX = event.getX();
                if (pressedSnippet != null && dragHandle != 0) { //当前状态为拖动节点状态

                    if (dragHandle == 1) {
                        // minTime is the latest end among the other snippets that start before, or
                        // end before, the pressed start. Example: another snippet [1000, 3000] and
                        // pressed [5000, 8000] give minTime 3000, so a touch at 2500 moves
                        // nothing. With no such snippet, -1 lets any time pass.
                        long minTime = -1;
                        for (Snippet snippet1 : snippets) {
                            if (snippet1 != pressedSnippet) {
                                if (snippet1.endTime >= pressedSnippet.startTime && snippet1.startTime >= pressedSnippet.startTime) {
                                    continue;
                                }

                                if (minTime < snippet1.endTime) {
                                    minTime = snippet1.endTime;
                                }
                            }
                        }

                        //拖动节点策略: 如果拖过会与其他片段重叠，则返回
                        long currentTime = xToTime(scrollOffset + currentX);//当前触碰点时间
                        if (currentTime > minTime) {
                            pressedSnippet.startTime = xToTime(scrollOffset + currentX);
                            snippetTracker.onSnippetChanged(pressedSnippet);
                            pressedSnippet.clampStartTime();
                        } else {
                            // This break leaves the switch, so lastX is not updated and
                            // auto-scroll is not started for this event.
                            break;
                        }
                    } else if (dragHandle == 2) {
                        // maxTime is the earliest start among other snippets that are not wholly
                        // at or before the pressed end, bounded by maxValue.
                        long maxTime = maxValue;
                        for (Snippet snippet1 : snippets) {
                            if (snippet1 != pressedSnippet) {
                                if (snippet1.startTime <= pressedSnippet.endTime && snippet1.endTime <= pressedSnippet.endTime) {
                                    continue;
                                }

                                if (maxTime > snippet1.startTime) {
                                    maxTime = snippet1.startTime;
                                }
                            }
                        }

                        long currentTime = xToTime(scrollOffset + currentX);//当前触碰点时间
                        if (currentTime < maxTime) {
                            pressedSnippet.endTime = xToTime(scrollOffset + currentX);
                            snippetTracker.onSnippetChanged(pressedSnippet);
                            pressedSnippet.clampEndTime(maxValue);
                        } else {
                            break;
                        }
                    }

                    // Called on every move event; the autoScrolling flag keeps only one message
                    // loop alive.
                    if (dragHandle != 0) {
                        startAutoScroll();
                    }

                    if (slideListener != null) {
                        if (pressedSnippet != null) {
                            if (dragHandle == 1) {
                                slideListener.onHandleDragged(dragHandle, pressedSnippet.startTime);
                            } else if (dragHandle == 2) {
                                slideListener.onHandleDragged(dragHandle, pressedSnippet.endTime);
                            }
                        }
                    }

                    lastX = currentX;
                } else {
                    // A finger moving left gives a positive delta, which reveals later times.
                    scrollBy(lastX - currentX);
                    lastX = currentX;
                }

                break;

            default:
                break;
        }

        invalidate();
        super.onTouchEvent(event);
        return true;
    }

    private void scrollBy(float offsetX) {
        if(offsetX>-0.01f&&offsetX<0.01f){
            return;
        }

        int oldOffset = scrollOffset;
        // Adding 0.5 rounds the sum. Example: 200 + 3.6 gives 204.
        scrollOffset = (int) (scrollOffset + offsetX + 0.5f);
        GatedLogger.error("handleTouchMove","offsetx = "+scrollOffset);
        clampOffset();
        if (offsetListener != null) {
            // Listeners get the real delta after clamping, which can be smaller than requested at
            // either end.
            offsetListener.onOffsetChanged(scrollOffset - oldOffset);
        }

        if (centerValueListener != null) {
            centerValueListener.onCenterValueChanged(getCenterNeedleValue());
        }

        // The selection is kept while it still covers the needle; otherwise it is dropped with a
        // callback, and the list is scanned again.
        if (selectedSnippet != null) {
            if (coversCenter(selectedSnippet)) {
                return;
            } else {
                if (centerSnippetListener != null) {
                    centerSnippetListener.onSnippetUncentered(selectedSnippet);
                }
                selectedSnippet = null;
            }
        }

        // If several snippets cover the needle, each one gets onSnippetCentered, and the last in
        // list order stays selected.
        for (Snippet snippet : snippets) {
            if (coversCenter(snippet)) {
                selectedSnippet = snippet;
                if (centerSnippetListener != null) {
                    centerSnippetListener.onSnippetCentered(selectedSnippet);
                }
            }
        }
    }

    private void clampOffset() {
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        // Example: maxValue 10000 at scale 0.1 caps the offset at 1000 px.
        int maxX = (int) (timeToX(maxValue));
        if (scrollOffset > maxX) {
            scrollOffset = maxX;
        }
    }

    private void startAutoScroll() {
        if (!autoScrolling) {
            autoScrolling = true;
            // Posts the first step at once; SeekHandler re-posts itself while autoScrolling stays
            // true.
            scrollHandler.sendEmptyMessage(SeekHandler.SCROLL_MSG);
        }
    }

    private void stopAutoScroll() {
        autoScrolling = false;
        scrollHandler.removeMessages(SeekHandler.SCROLL_MSG);
    }

    private void snapIntoView(Snippet snippet) {
        float sx = timeToCenteredX(snippet.startTime) - scrollOffset;
        float ex = timeToCenteredX(snippet.endTime) - scrollOffset;

        // The edge is moved 1 px past the needle so coversCenter holds afterward. Example: width
        // 1000 and a dragged start at sx 600 give scrollBy(101), leaving sx at 499; an end at ex
        // 300 gives scrollBy(-201), leaving ex at 501.
        if (sx > getWidth() / 2 - 1 || ex < getWidth() / 2 + 1) {
            if (dragHandle == 1) {
                scrollBy(sx - getWidth() / 2 + 1);
            } else if (dragHandle == 2) {
                scrollBy(ex - getWidth() / 2 - 1);
            }
        }
    }

    public Snippet getSelSnippet() {
        return selectedSnippet;
    }

    public boolean coversCenter(Snippet snippet) {
        float sx = timeToCenteredX(snippet.startTime) - scrollOffset;
        float offset = getWidth() * 0.5f;

        // A snippet is excluded only when its start lies at least 1 px right of the center;
        // otherwise it covers the needle when its end is at or right of the center.
        if (sx > offset && sx - offset >= 1) {
            return false;
        }

        float ex = timeToCenteredX(snippet.endTime) - scrollOffset;
        return ex >= offset;
    }

    public int getSelSnippetIndex() {
        // Matches by identity against the selection and returns -1 when nothing is selected.
        for (int i = 0; i < snippets.size(); i++) {
            Snippet snippet = snippets.get(i);
            if (snippet == selectedSnippet) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Holds the view only through a WeakReference, so pending messages do not keep it reachable.
     * It runs on the looper of the thread that constructed the view.
     */
    private static class SeekHandler extends Handler {

        private WeakReference<SnippetSeekBarForSpeed> viewRef;

        public SeekHandler(SnippetSeekBarForSpeed snippetSeekBarForSpeed) {
            viewRef = new WeakReference<SnippetSeekBarForSpeed>(snippetSeekBarForSpeed);
        }

        public static final int SCROLL_MSG = 4008;

        @Override
        public void handleMessage(Message msg) {
            // Clearing first keeps at most one step pending.
            removeMessages(SCROLL_MSG);

            SnippetSeekBarForSpeed snippetSeekBar = viewRef.get();
            if (snippetSeekBar == null) {
                return;
            }

            // Scrolling starts only when the finger is in the outer quarter and has moved more
            // than 2 px toward that side since the press. Example: width 1000 and lastX 50 give
            // (50 - 250) * 100 / 1000 - 5 = -25 px; lastX 950 gives +25 px.
            float offsetX = 0;
            if (snippetSeekBar.lastX < snippetSeekBar.getWidth() / 4) {
                if (snippetSeekBar.lastX < snippetSeekBar.downX - 2) {
                    offsetX = (snippetSeekBar.lastX - snippetSeekBar.getWidth() / 4) * 100.0f / snippetSeekBar.getWidth() - 5;
                }
            } else if (snippetSeekBar.lastX > snippetSeekBar.getWidth() * 3 / 4) {
                if (snippetSeekBar.lastX > snippetSeekBar.downX + 2) {
                    offsetX = (snippetSeekBar.lastX - snippetSeekBar.getWidth() * 3 / 4) * 100.0f / snippetSeekBar.getWidth() + 5;
                }
            }

            GatedLogger.info(TAG, "handleMessage offset:" + offsetX);
            // Only the strip scrolls here; the dragged edge's time changes on the next MOVE event.
            snippetSeekBar.scrollBy(offsetX);
            snippetSeekBar.invalidate();

            if (snippetSeekBar.autoScrolling) {
                // Re-posting with no delay runs a step each time the looper is free, until
                // stopAutoScroll clears the flag and the queue.
                sendEmptyMessage(SCROLL_MSG);
            }
        }
    }
}
