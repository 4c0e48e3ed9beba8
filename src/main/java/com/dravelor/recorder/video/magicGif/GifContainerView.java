/*
 * Holds a list of GifAnimationItem entries laid over a video and draws each item's current bitmap
 * at the point its key points give for the playback position set through setMediaPlayerPosition.
 * Items enter through addBean or addExistingBean, while updateLastBean and setEndTime shape the
 * path and time window of the last item only. Frame changes and several setters call
 * scheduleRedraw, which queues at most one message 257 for RefreshHandler, and that handler
 * invalidates the view. onDraw then starts or stops each item's playback from its time window and
 * the showing, needRedraw and forceRedraw flags. A bound set through setBoundRect, or else the
 * view's own bounds, decides which items are dropped as lying outside.
 */
package com.dravelor.recorder.video.magicGif;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.video.container.module.AnimatedCropper;
import com.dravelor.recorder.video.container.module.TimedTextSticker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GifContainerView extends FrameLayout implements AnimatedCropper.FrameChangeListener {

    /**
     * These static values are computed when the class loads, through AppContext, so the
     * application context has to exist before this class is first touched.
     */
    public final static int touchSlop = ViewConfiguration.get(AppContext.getAppContext()).getScaledTouchSlop();
    public final static int smallGapPx = DensityUtil.dpToPx(4);
    private static final String dragToDeleteText = AppContext.getAppContext().getString(R.string.drag_to_delete);
    private Drawable rotateIcon;
    private Drawable settingIcon;
    private Drawable closeIcon;
    private Drawable moveLeftIcon;
    private Drawable moveRightIcon;
    private Drawable moveTopIcon;
    private Drawable moveBottomIcon;
    private RectF drawRect;
    private RectF tempRect;
    private RectF viewRect;
    private RectF boundRect;
    private RectF relativeBoundRect;
    private Vibrator vibrator;
    /**
     * Set by the first onLayout, so viewRect and relativeBoundRect are taken once and later
     * layouts keep those first bounds.
     */
    private boolean boundsComputed = false;
    private LinkedList<GifAnimationItem> beans;
    private ValueAnimator fadeAnimator;
    private ValueAnimator scaleAnimator;
    private ValueAnimator moveAnimator;
    private Paint bitmapPaint;
    private Paint boundPaint;
    private Paint shadowPaint;
    private Paint highlightPaint;
    private DashPathEffect dashPathEffect;

    private boolean needsRefresh = true;
    private boolean drawBorder = false;
    private boolean dragging = false;
    private boolean autoPlay = false;
    private boolean canPaint = true;
    private boolean deleting = false;
    private boolean drawPaintWidthCircle = false;

    /**
     * Index into beans of the selected item, with -1 for none; getCurrentBean checks both -1 and
     * the list size.
     */
    private int selectedIndex;

    private boolean rotating = false;
    private boolean scaling = false;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Matrix matrix = new Matrix();
    private RectF tempMatrixRect = new RectF();
    private float minBeanSizePx = DensityUtil.dpToPx(20);
    private float handleSizePx = DensityUtil.dpToPx(14);
    private boolean moved = false;
    private boolean pressed = false;
    private boolean longPressed = false;
    private boolean editable = false;
    private boolean haveSetting = true;
    private Handler refreshHandler = new RefreshHandler(this);
    private long currentVideoPosition;
    private int mediaPlayerPosition;
    private boolean showing = true;
    private boolean fingerOn;
    /**
     * Set by scheduleRedraw while a finger is down or items are showing, and cleared by
     * setFingerOn(false) and pauseAnimatedBeans; onDraw reads it to restart stopped items.
     */
    private boolean needRedraw;
    float scale = 1.0f;
    float offset = 0.0f;
    private boolean showDelete = false;
    private boolean touchable = true;
    private boolean fullTouchable = false;
    private boolean forceRedraw = false;
    GifAnimationItem transformer;
    private ContainerListener containerListener;
    private ItemSelectedListener itemSelectedListener;
    /**
     * Base edge of the square that addBean builds around the touch point, before the size percent
     * applies.
     */
    private int defaultSizePx = DensityUtil.dpToPx(160);
    /**
     * When true, onDraw handles only the last item, so earlier items are neither drawn nor started
     * or stopped.
     */
    private boolean onlyDrawLast;

    public LinkedList<GifAnimationItem> getBeans() {
        return beans;
    }

    public int getSelectIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the value; onDraw reads this field to choose which items show and where, so a
     * change appears only after some redraw, such as one from scheduleRedraw.
     */
    public void setMediaPlayerPosition(int mediaPlayerPosition) {
        this.mediaPlayerPosition = mediaPlayerPosition;
    }

    public void setCurrentVideoPosition(long currentVideoPosition) {
        this.currentVideoPosition = currentVideoPosition;
        // Unlike setMediaPlayerPosition, this setter also asks for a redraw.
        scheduleRedraw();
    }

    public void setContainerListener(ContainerListener listener) {
        this.containerListener = listener;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface ContainerListener {
        void onBeanAdded(GifAnimationItem bean);
    }

    public interface ItemSelectedListener {

    }

    @Override
    public void onBitmapUpdated() {
        scheduleRedraw();
    }

    public GifContainerView(Context context) {
        this(context, null);
    }

    public GifContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // initResources runs only here; the one-argument constructor reaches it through this
        // constructor.
        initResources();
    }

    public GifContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initResources() {
        // ViewGroups skip onDraw by default, so without this no item would ever be drawn.
        setWillNotDraw(false);
        if (isHardwareAccelerated()) {
            // An offscreen hardware layer is used only when the view is hardware accelerated.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
        rotateIcon = getResources().getDrawable(R.drawable.rotate);
        settingIcon = getResources().getDrawable(R.drawable.sticker_setting);
        closeIcon = getResources().getDrawable(R.drawable.close_emoji);
        moveLeftIcon = getResources().getDrawable(R.drawable.touch_move_left);
        moveRightIcon = getResources().getDrawable(R.drawable.touch_move_right);
        moveTopIcon = getResources().getDrawable(R.drawable.touch_move_top);
        moveBottomIcon = getResources().getDrawable(R.drawable.touch_move_bottom);
        drawRect = new RectF();
        tempRect = new RectF();
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        beans = new LinkedList<>();
        // Nothing is selected at the start.
        selectedIndex = -1;
        textPaint.setTextSize(DensityUtil.spToPx(15));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        boundPaint.setAntiAlias(true);
        boundPaint.setStrokeWidth(DensityUtil.dpToPx(1));
        boundPaint.setStyle(Paint.Style.STROKE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStrokeWidth(DensityUtil.dpToPx(2));

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.parseColor("#33000000"));

        float gap = DensityUtil.dpToPx(2);
        dashPathEffect = new DashPathEffect(new float[]{gap, gap}, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // viewRect is taken once, and boundRect is turned into view-local coordinates; for
        // example, a bound left of 100 with a view left of 40 gives a relative left of 60.
        if (!boundsComputed) {
            viewRect = ViewUtils.getViewBounds(this);
            if (boundRect != null) {
                if (relativeBoundRect == null) {
                    relativeBoundRect = new RectF();
                }
                relativeBoundRect.set(boundRect.left - viewRect.left, boundRect.top - viewRect.top,
                        boundRect.right - viewRect.left, boundRect.bottom - viewRect.top);
            }
            boundsComputed = true;
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setFullTouchable(boolean touchable) {
        this.fullTouchable = touchable;
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    private boolean isOutOfBounds(RectF rect, float r) {
        // Falls back to the view's own bounds when no bound is set or the bound is empty.
        RectF bound = boundRect != null && !boundRect.isEmpty() ? boundRect : viewRect;
        Matrix matrix = new Matrix();
        RectF newRect = new RectF();
        // Rotating the rect about its center and mapping it gives the axis-aligned box of the
        // turned rect, so corners that swing outward count as inside.
        matrix.setRotate(r, rect.centerX(), rect.centerY());
        matrix.mapRect(newRect, rect);
        // An item is out only when its box and the bound do not overlap, and touching edges count
        // as out; for example, a box right of 10 against a bound left of 10 is out.
        return bound.top >= newRect.bottom
                || bound.bottom <= newRect.top
                || bound.left >= newRect.right
                || bound.right <= newRect.left;
    }

    private void removeOutOfBoundBeans() {
        if (beans != null && !beans.isEmpty()) {
            Iterator<GifAnimationItem> iterator = beans.iterator();
            while (iterator.hasNext()) {
                GifAnimationItem bean = iterator.next();
                // Each item is tested with its own rect and rotation, then released before it is
                // dropped.
                if (isOutOfBounds(bean.getRect(), bean.getRotation())) {
                    iterator.remove();
                    bean.release();
                }
            }
            // The selection is cleared whenever the list was non-empty, even if nothing was
            // removed, since removals can shift indices.
            selectedIndex = -1;
        }
    }

    public void requestForceRedraw() {
        // Only sets the flag; it takes effect in the next onDraw, so it needs a separate
        // invalidate such as the one scheduleRedraw causes.
        this.forceRedraw = true;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = beans.size();
        if (count == 0)
            return;

        // Items draw in list order, so later items are painted over earlier ones.
        for (int i = (onlyDrawLast ? (count - 1) : 0); i < count; ++i) {
            GifAnimationItem bean = beans.get(i);
            // Items are stopped and not drawn while getStartTime() is past the playback position.
            // A getEndTime() value of 0 disables the second check.
            if (bean.getStartTime() > mediaPlayerPosition) {
                bean.stopPlayback();
                continue;
            }
            if (bean.getEndTime() != 0 && bean.getEndTime() <= mediaPlayerPosition) {
                bean.stopPlayback();
                continue;
            }
            // A stopped item restarts only while showing or while a redraw is requested, so after
            // pauseAnimatedBeans the items stay frozen.
            if (!bean.isRunning() && (showing || needRedraw || forceRedraw)) {
                bean.startPlayback();
                // a forced redraw renders a single frame only
                if (forceRedraw) {
                    forceRedraw = false;
                    bean.stopPlayback();
                }
            }
            // Saving and restoring around each item keeps canvas changes from carrying over to the
            // next item.
            int saveCount = canvas.save();
            // The color filter is reset for every item, so no item inherits a filter from an
            // earlier one.
            bitmapPaint.setColorFilter(null);
            Bitmap b = bean.getCurrentBitmap();
            // The draw point comes from the item's key points at the current playback position,
            // not from its stored rect.
            PointF p = bean.getPointAt(mediaPlayerPosition);

            // The size percent: 100 draws at the bitmap's own size. For
            // example, a 200x100 bitmap at 50 gives a rect of p.x±50, p.y±25. w / 2 is integer
            // division, so a width of 181 becomes 90 before scaling.
            float percent = bean.getSizePercent();
            // A missing bitmap still yields a 180-pixel box, but the check below skips drawing it.
            int w = b != null ? b.getWidth() : 180;
            int h = b != null ? b.getHeight() : 180;

            drawRect.left = p.x - w / 2 * (percent / 100f);
            drawRect.top = p.y - h / 2 * (percent / 100f);
            drawRect.right = w / 2 * (percent / 100f) + p.x;
            drawRect.bottom = h / 2 * (percent / 100f) + p.y;

            GatedLogger.debug("gifOnDraw", "l t r b " +
                    drawRect.left + " " + drawRect.top + " " + drawRect.right + " " + drawRect.bottom
            );
            if (b != null && !b.isRecycled()) {
                // With a null source rect the whole bitmap is scaled into drawRect.
                canvas.drawBitmap(b, null, drawRect, bitmapPaint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    public void setFingerOn(boolean fingerOn) {
        GatedLogger.debug("refreshLog", "finger " + fingerOn);
        this.fingerOn = fingerOn;
        if (!fingerOn) {
            // Lifting the finger clears the pending redraw request, so touch no longer forces
            // stopped items to restart.
            needRedraw = false;
        }
    }

    public void scheduleRedraw() {
        // The two checks together leave needRedraw true if a finger is down or items are showing,
        // and unchanged otherwise.
        if (fingerOn && !needRedraw) {
            needRedraw = true;
        }
        if (showing && !needRedraw) {
            needRedraw = true;
        }
        // The hasMessages check keeps at most one refresh pending, so a burst of frame updates
        // leads to a single invalidate.
        if (!refreshHandler.hasMessages(257)) {
            refreshHandler.sendEmptyMessage(257);
        }
    }

    private static class RefreshHandler extends Handler {

        /**
         * The view is held weakly, so a queued message does not keep a discarded view reachable;
         * once the view is gone, the message does nothing.
         */
        private final WeakReference<View> viewRef;

        private RefreshHandler(View targetView) {
            this.viewRef = new WeakReference<>(targetView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 257: {
                    if (viewRef.get() != null) {
                        View targetView = viewRef.get();
                        // postInvalidate can be called from any thread, and the actual redraw
                        // happens later on the UI thread.
                        targetView.postInvalidate();
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }
    }

    public void setHaveSetting(boolean haveSetting) {
        this.haveSetting = haveSetting;
    }

    public void clearBeans() {
        // Each item is released before the list is cleared; on an empty list nothing happens, not
        // even a redraw.
        if (beans != null && beans.size() > 0) {
            for (GifAnimationItem bean : beans) {
                bean.release();
            }
            beans.clear();
            selectedIndex = -1;
            scheduleRedraw();
        }
    }

    /**
     * startTime is also the time of the first key point. percent / 100 is integer division: 50
     * gives 0, leaving a zero-size rect at p, and 100 to 199 give 1. The new item becomes selected
     * before the listener is told.
     */
    public void addBean(String content, PointF p, int startTime, int percent, String groupID, int interval, String name, boolean downloaded) {
        float l = p.x - defaultSizePx / 2 * (percent / 100);
        float t = p.y - defaultSizePx / 2 * (percent / 100);
        float r = p.x + defaultSizePx / 2 * (percent / 100);
        float b = p.y + defaultSizePx / 2 * (percent / 100);
        RectF rect = new RectF(l, t, r, b);
        GifAnimationItem bean = new GifAnimationItem(rect, content, startTime, groupID, interval, name, downloaded);
        bean.setSizePercent(percent);
        // The first key point sits at the start time and the touch point, and updateLastBean adds
        // the later ones.
        bean.addKeyPoint(startTime, p.x, p.y);
        GatedLogger.debug("gifWatcher", "set pos x " + p.x + " y " + p.y + " start " + startTime);
        // Registering this view makes the item's frame changes call onBitmapUpdated.
        bean.setFrameChangeListener(this);
        beans.addLast(bean);
        needsRefresh = true;
        selectedIndex = beans.size() - 1;
        scheduleRedraw();
        if (containerListener != null) {
            containerListener.onBeanAdded(bean);
        }
    }

    public void removeLastBean() {
        if (beans != null && !beans.isEmpty()) {
            GifAnimationItem removed = beans.removeLast();
            removed.release();
            needsRefresh = true;
            // The selection moves to the new last item, or to -1 when the list becomes empty;
            // removing the only item gives 0 - 1 = -1.
            selectedIndex = beans.size() - 1;
            scheduleRedraw();
        }
    }

    public void updateLastBean(int time, float x, float y) {
        if (beans != null && !beans.isEmpty()) {
            GifAnimationItem bean = beans.getLast();
            GatedLogger.debug("gifWatcher", "update pos x " + x + " y " + y + " time " + time);
            // Only the last item gets the point, so the path being recorded always belongs to the
            // most recently added item.
            bean.addKeyPoint(time, x, y);
        }
    }

    public void setEndTime(int time) {
        if (beans != null && !beans.isEmpty()) {
            GifAnimationItem lastBean = beans.getLast();
            // Sets the end of the last item's window; onDraw hides the item once playback reaches
            // this time, and 0 means no end.
            lastBean.setEndTime(time);
            scheduleRedraw();

        }
    }

    public void addExistingBean(GifAnimationItem itemPara) {
        // Unlike addBean, the item keeps whatever key points, size and frame listener it already
        // has.
        beans.addLast(itemPara);
        selectedIndex = beans.size() - 1;
        needsRefresh = true;
        scheduleRedraw();
        if (containerListener != null) {
            containerListener.onBeanAdded(itemPara);
        }
    }

    public RectF getRect() {
        return viewRect;
    }

    public void setBoundRect(RectF rect) {
        this.boundRect = rect;
        // Before the first layout viewRect is unknown, so the conversion waits for onLayout, which
        // reads boundRect at that point.
        if (boundsComputed) {
            if (relativeBoundRect == null) {
                relativeBoundRect = new RectF();
            }
            relativeBoundRect.set(boundRect.left - viewRect.left, boundRect.top - viewRect.top,
                    boundRect.right - viewRect.left, boundRect.bottom - viewRect.top);
        }
        // Items that lie wholly outside the new bound are released and dropped, and the selection
        // is cleared.
        removeOutOfBoundBeans();
        scheduleRedraw();
    }

    public RectF getBoundRect() {
        return boundRect;
    }

    public void pauseAnimatedBeans() {
        this.showing = false;
        // Clearing both flags stops onDraw from restarting items until resumeAnimatedBeans or a
        // forced redraw.
        this.needRedraw = false;
        for (GifAnimationItem bean : beans) {
            // Only items of type 5 are stopped; others keep their playback state.
            if (bean.getType() != 5) continue;
            bean.stopPlayback();
        }
    }

    public void resumeAnimatedBeans() {
        this.showing = true;
        for (GifAnimationItem bean : beans) {
            if (bean.getType() != 5) continue;
            // Type-5 items restart at once, and showing lets onDraw restart any others that are
            // stopped.
            bean.startPlayback();
        }
    }

    public int getDuration() {
        int duration = 0;
        for (GifAnimationItem bean : beans) {
            int beanDuration;
            // Takes the longest duration among the type-5 items.
            if (bean.getType() == 5 && (beanDuration = bean.getDuration()) > duration) {
                duration = beanDuration;
            }
        }
        // stretch to at least one second by doubling
        if (duration != 0) {
            // Doubles a non-zero duration until it reaches one second, for example 300 → 600 →
            // 1200; a result of 0 means there is no type-5 item with a duration.
            for (; duration < 1000; ) {
                duration *= 2;
            }
        }
        return duration;
    }

    public float getFrame() {
        float frame = 0;
        for (GifAnimationItem bean : beans) {
            float beanFrame;
            // Gives the largest frame value among type-5 items, or 0 when there are none.
            if (bean.getType() == 5 && (beanFrame = bean.getFrame()) > frame) {
                frame = beanFrame;
            }
        }
        return frame;
    }

    public void setShowSrc(boolean showSrc) {
        GifAnimationItem item = getCurrentBean();
        if (item == null) return;
    }

    public void setPaintMode(int mode) {
        GifAnimationItem item = getCurrentBean();
        if (item == null) return;
        if (item.getType() == 1) {
        }
    }

    public void setPaintStyle(int style) {
        GifAnimationItem item = getCurrentBean();
        if (item == null) return;
        if (item.getType() == 1) {
        }
    }

    public GifAnimationItem getCurrentBean() {
        // Returns null both for no selection and for an index that is past the end after removals.
        return selectedIndex != -1 && selectedIndex < beans.size() ? beans.get(selectedIndex) : null;
    }

    public void setCanPaint(boolean canPaint) {
        this.canPaint = canPaint;
    }

    public void setDrawPaintWidthCircle(boolean drawPaintWidthCircle) {
        this.drawPaintWidthCircle = drawPaintWidthCircle;
    }

    private float bottomDeleteHeight = 0;

    public void setBottomDeleteHeight(int height) {
        this.bottomDeleteHeight = height;
    }

    /**
     * Cancels running animators and pending redraws, drops the listeners and clears all beans.
     */
    public void release() {
        // Each running animator is cancelled before it is dropped, so no update callback fires
        // after release.
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        fadeAnimator = null;
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        scaleAnimator = null;
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        moveAnimator = null;
        if (refreshHandler != null) {
            // A null token removes every pending refresh message.
            refreshHandler.removeCallbacksAndMessages(null);
        }
        transformer = null;
        containerListener = null;
        // clearBeans can queue one new redraw after the removal above when items were present.
        clearBeans();
    }

    private int defaultTextColor = Color.WHITE;

    public void setDefaultTextColor(boolean isBlack) {
        defaultTextColor = isBlack ? Color.BLACK : Color.WHITE;
    }

    public List<TimedTextSticker> getSubtitleBeans() {
        if (beans.isEmpty()) return null;
        List<TimedTextSticker> stickerList = new ArrayList<>();
        for (GifAnimationItem bean : beans) {

        }
        return stickerList;
    }

    public void setOnlyDrawLast(boolean only) {
        // Takes effect on the next draw.
        onlyDrawLast = only;
    }

}
