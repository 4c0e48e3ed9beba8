/*
 * Draws a horizontally scrolling timeline of snippets, each a start–end range of time, and lets
 * the user pan it or drag the two handles of the snippet under the fixed center needle. Time maps
 * to pixels through ratio and scrollOffset: a time t sits at screen x t*ratio + width/2 -
 * scrollOffset, so the view center shows time scrollOffset/ratio. onTouchEvent either pans through
 * scrollBy or edits the selected snippet. While a handle is dragged, SeekBarHandler keeps
 * re-posting itself to scroll near the edges. Every scroll re-checks which snippet spans the
 * center and reports selection, offset and center-value changes to the registered listeners.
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
import java.util.Iterator;
import java.util.List;

public class SnippetSeekBar extends View {
    private static final String TAG = SnippetSeekBar.class.getSimpleName();
    /**
     * Live list in insertion order; drawing, hit-testing and center selection all read it, and
     * getAllSnippets hands out this same instance.
     */
    private ArrayList<Snippet> snippets = new ArrayList();
    /**
     * Upper bound used by xToTime, getCenterNeedleValue, clampScroll and snippet clamping; set it
     * before adding snippets because addSnippet caps end at it.
     */
    private long maxValue;
    /**
     * Pixels the content is scrolled; clampScroll keeps it within 0 and maxValue*ratio, so the
     * center never shows a time before 0 or past maxValue.
     */
    private int scrollOffset = 0;
    private Paint paint;
    private Bitmap handleBitmap;
    private Bitmap selectedHandleBitmap;
    /**
     * Read through AppContext while the instance is built, so that context must already be
     * available.
     */
    private int selColor = AppContext.getAppContext().getResources().getColor(R.color.snippet_sel_color);
    /**
     * Height of the snippet band; 0 makes drawSnippet use the full view height.
     */
    private int maskHeight = 0;
    private int maskTopMargin = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_top_margin);
    private int maskLeftMargin = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_left_margin);
    private SnippetSeekBar.SlideListener slideListener;
    private Rect maskRect;
    private Paint rectPaint;
    /**
     * Pixels per unit of time; stays 1.0 until setRatio is called.
     */
    private float ratio = 1.0F;
    /**
     * Screen x of the last touch, or -1 when no touch is in progress; setCenterNeedleValue only
     * acts while it is negative, and SeekBarHandler reads it to place the dragged handle.
     */
    private float lastTouchX = -1.0F;
    /**
     * Screen x of the last ACTION_DOWN; auto-scroll only moves once the finger is more than 2 px
     * past it toward an edge.
     */
    private float downX = -1.0F;
    /**
     * Snippet captured on ACTION_DOWN, possibly null; edits during the gesture go to it even if
     * the selection changes while scrolling.
     */
    private SnippetSeekBar.Snippet touchedSnippet;
    // 0: no handle dragged, 1: start handle, 2: end handle
    private int dragMode = 0;
    private NinePatchDrawable maskDrawable;
    /**
     * Total pixel width of the content, used by drawMask to size the background mask.
     */
    private int contentWidth;
    private SnippetSeekBar.OffsetChangeListener offsetChangeListener;
    private SnippetSeekBar.CenterValueListener centerValueListener;
    private SnippetSeekBar.CenterSnippetListener centerSnippetListener;
    /**
     * Snippet spanning the center needle, or null; only its handles are drawn and can be dragged.
     */
    private SnippetSeekBar.Snippet selSnippet;
    /**
     * True while a SeekBarHandler message chain is running; stops a second chain from starting.
     */
    private boolean autoScrolling = false;
    private Handler handler;
    private SnippetSeekBar.SnippetUpdater snippetUpdater;
    private Bitmap indicatorBitmap;
    private Rect indicatorRect;

    public SnippetSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handler uses the looper of the thread that runs this constructor.
        this.handler = new SnippetSeekBar.SeekBarHandler(this);
        this.initUpdater();
    }

    public SnippetSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initUpdater() {
        this.snippetUpdater = new SnippetSeekBar.SnippetUpdater(this, this.snippets);
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The current clock time in milliseconds becomes the id, so two calls within the same
     * millisecond give a duplicate id and the second returns -1.
     */
    public long addSnippet(long start, long end) {
        return this.addSnippet(System.currentTimeMillis(), start, end);
    }

    /**
     * Returns id on success, or -1 when start is negative, start is not below end, or the id is
     * already used. A new snippet that spans the center replaces the selection, firing
     * onSnippetDeselected for the old one before onSnippetSelected for the new.
     */
    public long addSnippet(long id, long start, long end) {
        if (start >= 0L && start < end) {
            if (end > this.maxValue) {
                end = this.maxValue;
            }

            Iterator<Snippet> iterator = this.snippets.iterator();

            while(iterator.hasNext()) {
                Snippet snippet = iterator.next();
                if (snippet.id == id) {
                    return -1L;
                }
            }

            Snippet added = new Snippet(id, start, end);
            this.snippets.add(added);
            if (this.spansCenter(added)) {
                if (this.selSnippet != null && this.centerSnippetListener != null) {
                    this.centerSnippetListener.onSnippetDeselected(this.selSnippet);
                }

                this.selSnippet = added;
                if (this.centerSnippetListener != null) {
                    this.centerSnippetListener.onSnippetSelected(added);
                }
            }

            this.invalidate();
            return id;
        } else {
            return -1L;
        }
    }

    /**
     * Selecting the already selected id does nothing, not even a redraw; an unknown id leaves the
     * selection unchanged.
     */
    public void setSelSnippet(long id) {
        if (this.selSnippet == null || this.selSnippet.id != id) {
            SnippetSeekBar.Snippet sel = null;
            Iterator<Snippet> iterator = this.snippets.iterator();

            while(iterator.hasNext()) {
                Snippet snippet = iterator.next();
                if (snippet.id == id) {
                    sel = snippet;
                    break;
                }
            }

            if (sel != null) {
                if (this.selSnippet != null && this.centerSnippetListener != null) {
                    this.centerSnippetListener.onSnippetDeselected(this.selSnippet);
                }

                this.selSnippet = sel;
                if (this.centerSnippetListener != null) {
                    this.centerSnippetListener.onSnippetSelected(sel);
                }
            }

            this.invalidate();
        }
    }

    /**
     * Removes the first snippet with this id and clears the selection through deselectIfMatches
     * when it was selected; an unknown id only triggers a redraw.
     */
    public void removeSnippet(long id) {
        SnippetSeekBar.Snippet toRemove = null;
        Iterator<Snippet> iterator = this.snippets.iterator();

        while(iterator.hasNext()) {
            Snippet snippet = iterator.next();
            if (snippet.id == id) {
                toRemove = snippet;
                break;
            }
        }

        if (toRemove != null) {
            this.snippets.remove(toRemove);
            this.deselectIfMatches(toRemove);
        }

        this.invalidate();
    }

    /**
     * Linear search by id; null when nothing matches.
     */
    public Snippet findSnippet(long id) {
        Iterator<Snippet> iterator = this.snippets.iterator();

        Snippet snippet;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            snippet = iterator.next();
        } while(snippet.id != id);

        return snippet;
    }

    /**
     * Identity comparison, so only the exact selected instance is deselected.
     */
    private void deselectIfMatches(SnippetSeekBar.Snippet toRemove) {
        if (this.selSnippet != null && toRemove == this.selSnippet) {
            if (this.centerSnippetListener != null) {
                this.centerSnippetListener.onSnippetDeselected(toRemove);
            }

            this.selSnippet = null;
        }

    }

    /**
     * Returns the internal list itself, so changes made by the caller affect what is drawn and
     * selected.
     */
    public List<SnippetSeekBar.Snippet> getAllSnippets() {
        return this.snippets;
    }

    public boolean hasSnippets() {
        return this.snippets != null && !this.snippets.isEmpty();
    }

    /**
     * The argument is a relative pixel delta, not an absolute position; scrollBy rounds, clamps
     * and notifies listeners.
     */
    public void setOffset(float offset) {
        this.scrollBy(offset);
        this.invalidate();
    }

    public void setMaskHeight(int maskHeight) {
        this.maskHeight = maskHeight;
        this.invalidate();
    }

    /**
     * Painting order sets the stacking: background mask, every snippet band, the selected
     * snippet's handles, then the center indicator on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.drawMask(canvas);
        Iterator<Snippet> iterator = this.snippets.iterator();

        while(iterator.hasNext()) {
            SnippetSeekBar.Snippet snippet = iterator.next();
            this.drawSnippet(canvas, snippet);
        }

        this.drawHandles(canvas, this.selSnippet);
        this.drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        if (this.paint == null) {
            this.paint = new Paint(1);
        }

        if (this.indicatorBitmap == null) {
            this.indicatorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_icon_indicator);
        }

        // Computed once from the size at the first draw and reused after that; it spans the full
        // height, centered horizontally.
        if (this.indicatorRect == null) {
            this.indicatorRect = new Rect();
            this.indicatorRect.set(this.getWidth() / 2 - this.indicatorBitmap.getWidth() / 2, 0, this.getWidth() / 2 + this.indicatorBitmap.getWidth() / 2, this.getHeight());
        }

        canvas.drawBitmap(this.indicatorBitmap, (Rect)null, this.indicatorRect, this.paint);
    }

    private void drawSnippet(Canvas canvas, SnippetSeekBar.Snippet snippet) {
        if (this.maskRect == null) {
            this.maskRect = new Rect();
        }

        if (this.rectPaint == null) {
            this.rectPaint = new Paint(1);
        }

        this.rectPaint.setColor(this.selColor);
        int w = this.getWidth();
        int h = this.getHeight();
        int maskH;
        if (this.maskHeight == 0) {
            maskH = h;
        } else {
            maskH = this.maskHeight;
        }

        // The band ends maskTopMargin above the bottom: with h 100, maskHeight 60 and margin 10, t
        // is 30 and b is 90.
        int t = h - maskH - this.maskTopMargin;
        int b = t + maskH;
        float x = (float)(w / 2);
        // Time to screen x: with ratio 0.1, scrollOffset 200 and width 1000, a start of 3000 lands
        // at 300 - 200 + 500 = 600.
        float start = this.timeToDelta(snippet.start) - (float)this.scrollOffset + x;
        float end = this.timeToDelta(snippet.end) - (float)this.scrollOffset + x;
        this.maskRect.set((int)start, t, (int)end, b);
        canvas.drawRect(this.maskRect, this.rectPaint);
    }

    private void drawHandles(Canvas canvas, SnippetSeekBar.Snippet snippet) {
        if (snippet != null) {
            int w = this.getWidth();
            int h = this.getHeight();
            float x = (float)(w / 2);
            float start = this.timeToDelta(snippet.start) - (float)this.scrollOffset + x;
            float end = this.timeToDelta(snippet.end) - (float)this.scrollOffset + x;
            if (this.paint == null) {
                this.paint = new Paint(1);
            }

            if (this.handleBitmap == null) {
                this.handleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_icon_handle);
            }

            if (this.selectedHandleBitmap == null) {
                this.selectedHandleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_icon_handle_selected);
            }

            // The handle being dragged, per dragMode, uses the selected bitmap and the other one
            // the normal bitmap.
            Bitmap startBitmap = this.handleBitmap;
            Bitmap endBitmap = this.handleBitmap;
            if (this.dragMode == 1) {
                startBitmap = this.selectedHandleBitmap;
            } else if (this.dragMode == 2) {
                endBitmap = this.selectedHandleBitmap;
            }

            // Reuses maskRect, which drawSnippet allocated earlier in this onDraw pass; the start
            // handle sits just left of the start x and the end handle just right of the end x,
            // both full height.
            this.maskRect.set((int)(start - (float)this.handleBitmap.getWidth()), 0, (int)start, h);
            canvas.drawBitmap(startBitmap, (Rect)null, this.maskRect, this.paint);
            this.maskRect.set((int)end, 0, (int)(end + (float)this.handleBitmap.getWidth()), h);
            canvas.drawBitmap(endBitmap, (Rect)null, this.maskRect, this.paint);
        }
    }

    private void drawMask(Canvas canvas) {
        if (this.maskDrawable == null) {
            this.maskDrawable = (NinePatchDrawable)this.getResources().getDrawable(R.drawable.mask);
        }

        // Left edge is the screen x of time 0 minus maskLeftMargin, later clamped to no less than
        // -maskLeftMargin.
        float maskX = this.timeToX(0L) - (float)this.scrollOffset - (float)this.maskLeftMargin;
        // Passed to setBounds as the right coordinate: content end plus one margin, capped at
        // width plus two margins. With width 1000, margin 10, offset 0 and contentWidth 2000,
        // bounds run from 490 to 1020.
        int maskWidth = (int)maskX + this.contentWidth + 2 * this.maskLeftMargin;
        if (maskWidth > this.getWidth() + 2 * this.maskLeftMargin) {
            maskWidth = this.getWidth() + 2 * this.maskLeftMargin;
        }

        if (maskX < (float)(-this.maskLeftMargin)) {
            maskX = (float)(-this.maskLeftMargin);
        }

        this.maskDrawable.setBounds((int)maskX, 0, maskWidth, this.getHeight());
        this.maskDrawable.draw(canvas);
    }

    public void setContentWidth(int width) {
        this.contentWidth = width;
    }

    /**
     * Hit width for handles; 50 px until the first draw with a selection decodes the handle
     * bitmap.
     */
    private int getSliderWidth() {
        return this.handleBitmap != null ? this.handleBitmap.getWidth() : 50;
    }

    /**
     * Keeps the time under the center fixed while zooming: scrollOffset 200 at ratio 0.1 means
     * center 2000, and ratio 0.2 moves scrollOffset to 400. It sets the offset directly, so no
     * listener is told.
     */
    public void setRatio(float ratio) {
        long t = this.xToTime((float)this.scrollOffset + (float)(this.getWidth() / 2));
        this.ratio = ratio;
        this.scrollOffset = (int)this.timeToDelta(t);
        this.clampScroll();
        this.invalidate();
    }

    private float timeToDelta(long time) {
        return (float)time * this.ratio;
    }

    private float timeToX(long time) {
        return (float)time * this.ratio + (float)(this.getWidth() / 2);
    }

    /**
     * Takes a content x, meaning scrollOffset plus a screen x, and clamps the result to
     * 0..maxValue.
     */
    private long xToTime(float x) {
        long time = (long)((x - (float)(this.getWidth() / 2)) / this.ratio);
        if (time < 0L) {
            time = 0L;
        } else if (time > this.maxValue) {
            time = this.maxValue;
        }

        return time;
    }

    /**
     * Puts the center on val; ignored while a touch is in progress so outside updates do not fight
     * an active gesture. Offset and center-snippet listeners still fire.
     */
    public void setCenterNeedleValue(long val) {
        int offset = (int)(this.timeToX(val) - (float)(this.getWidth() / 2));
        if (this.lastTouchX < 0.0F) {
            // scroll without notifying the center value listener
            SnippetSeekBar.CenterValueListener l = this.centerValueListener;
            this.centerValueListener = null;
            this.setOffset((float)(offset - this.scrollOffset));
            this.centerValueListener = l;
        }

    }

    /**
     * Example: scrollOffset 250 at ratio 0.1 yields 2505, then clamped to 0..maxValue.
     */
    public long getCenterNeedleValue() {
        long val = (long)(((float)this.scrollOffset + 0.5F) / this.ratio);
        if (val < 0L) {
            val = 0L;
        } else if (val > this.maxValue) {
            val = this.maxValue;
        }

        return val;
    }

    public void setSlideListener(SnippetSeekBar.SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action codes 0, 1, 2 and 3 are MotionEvent ACTION_DOWN, ACTION_UP, ACTION_MOVE and
        // ACTION_CANCEL.
        int action = event.getAction();
        float x = event.getX();
        SnippetSeekBar.Snippet snippet;
        float left;
        float right;
        float handleWidth;
        switch(action) {
            case 0:
                snippet = this.getSelSnippet();
                if (snippet == null) {
                    this.dragMode = 0;
                } else {
                    left = this.timeToX(snippet.start) - (float)this.scrollOffset;
                    right = this.timeToX(snippet.end) - (float)this.scrollOffset;
                    handleWidth = (float)this.getSliderWidth();
                    // A touch within one handle width either side of an edge grabs it: with left
                    // 300 and width 40, x between 260 and 340 grabs the start. The start is tested
                    // first, so it wins when the edges are closer than two handle widths.
                    if (x > left - handleWidth && x < left + handleWidth) {
                        this.dragMode = 1;
                    } else if (x > right - handleWidth && x < right + handleWidth) {
                        this.dragMode = 2;
                    } else {
                        this.dragMode = 0;
                    }
                }

                if (this.slideListener != null) {
                    this.slideListener.onDragStart(this.dragMode);
                }

                this.lastTouchX = x;
                this.downX = x;
                // Recorded even when no handle is hit; MOVE only edits it while dragMode is
                // nonzero.
                this.touchedSnippet = snippet;
                break;
            case 1:
            case 3:
                // Stops the auto-scroll loop before resetting the state that loop reads.
                this.cancelAutoScroll();
                if (this.touchedSnippet != null && this.dragMode != 0) {
                    // Scrolls back so the edited snippet spans the center again and stays
                    // selected.
                    this.keepHandleVisible(this.touchedSnippet);
                }

                if (this.slideListener != null) {
                    this.slideListener.onDragEnd(this.dragMode);
                }

                this.touchedSnippet = null;
                this.dragMode = 0;
                // -1 marks no active touch, which lets setCenterNeedleValue act again.
                this.lastTouchX = -1.0F;
                break;
            case 2:
                if (this.touchedSnippet != null && this.dragMode != 0) {
                    if (this.dragMode == 1) {
                        // The new edge comes from the finger's content position; clampStart then
                        // keeps it at least 1000 before end and not below 0.
                        this.touchedSnippet.start = this.xToTime((float)this.scrollOffset + x);
                        this.snippetUpdater.onSnippetChanged(this.touchedSnippet);
                        this.touchedSnippet.clampStart();
                    } else if (this.dragMode == 2) {
                        this.touchedSnippet.end = this.xToTime((float)this.scrollOffset + x);
                        this.snippetUpdater.onSnippetChanged(this.touchedSnippet);
                        this.touchedSnippet.clampEnd(this.maxValue);
                    }

                    if (this.dragMode != 0) {
                        // Runs on every MOVE, but scheduleAutoScroll starts at most one message
                        // chain.
                        this.scheduleAutoScroll();
                    }

                    if (this.slideListener != null && this.touchedSnippet != null) {
                        if (this.dragMode == 1) {
                            this.slideListener.onValueChanged(this.dragMode, this.touchedSnippet.start);
                        } else if (this.dragMode == 2) {
                            this.slideListener.onValueChanged(this.dragMode, this.touchedSnippet.end);
                        }
                    }

                    this.lastTouchX = x;
                } else {
                    // Panning: moving the finger right (x growing) gives a negative delta, so
                    // earlier times move toward the center.
                    this.scrollBy(this.lastTouchX - x);
                    this.lastTouchX = x;
                }
        }

        this.invalidate();
        super.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void scrollBy(float offset) {
        // Deltas smaller than 0.01 px either way are ignored, so no listener fires for an empty
        // scroll.
        if (offset <= -0.01F || offset >= 0.01F) {
            int prevOffset = this.scrollOffset;
            // Adds the delta plus 0.5 and truncates to int; after clamping, the offset listener
            // gets the change actually applied, which can be smaller than requested.
            this.scrollOffset = (int)((float)this.scrollOffset + offset + 0.5F);
            this.clampScroll();
            if (this.offsetChangeListener != null) {
                this.offsetChangeListener.onOffsetChanged(this.scrollOffset - prevOffset);
            }

            if (this.centerValueListener != null) {
                this.centerValueListener.onCenterValueChanged(this.getCenterNeedleValue());
            }

            // A selected snippet that still spans the center is kept and the search below is
            // skipped.
            if (this.selSnippet != null) {
                if (this.spansCenter(this.selSnippet)) {
                    return;
                }

                if (this.centerSnippetListener != null) {
                    this.centerSnippetListener.onSnippetDeselected(this.selSnippet);
                }

                this.selSnippet = null;
            }

            Iterator<Snippet> iterator = this.snippets.iterator();

            // Each snippet spanning the center becomes selSnippet in turn with its own
            // onSnippetSelected, so with overlaps the last one in list order stays selected.
            while(iterator.hasNext()) {
                SnippetSeekBar.Snippet snippet = iterator.next();
                if (this.spansCenter(snippet)) {
                    this.selSnippet = snippet;
                    if (this.centerSnippetListener != null) {
                        this.centerSnippetListener.onSnippetSelected(snippet);
                    }
                }
            }

        }
    }

    private void clampScroll() {
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }

        int x = (int)this.timeToDelta(this.maxValue);
        if (this.scrollOffset > x) {
            this.scrollOffset = x;
        }

    }

    private void scheduleAutoScroll() {
        if (!this.autoScrolling) {
            this.autoScrolling = true;
            // Message code 4008 marks the loop; cancelAutoScroll and the handler remove pending
            // copies by the same code.
            this.handler.sendEmptyMessage(4008);
        }

    }

    private void cancelAutoScroll() {
        this.autoScrolling = false;
        this.handler.removeMessages(4008);
    }

    /**
     * Only scrolls when the snippet no longer spans the center, placing the dragged edge about 1
     * px inside it: with width 1000, a start at 620 gives scrollBy(121), moving start to 499.
     */
    private void keepHandleVisible(SnippetSeekBar.Snippet snippet) {
        float start = this.timeToX(snippet.start) - (float)this.scrollOffset;
        float end = this.timeToX(snippet.end) - (float)this.scrollOffset;
        if (start > (float)(this.getWidth() / 2 - 1) || end < (float)(this.getWidth() / 2 + 1)) {
            if (this.dragMode == 1) {
                this.scrollBy(start - (float)(this.getWidth() / 2) + 1.0F);
            } else if (this.dragMode == 2) {
                this.scrollBy(end - (float)(this.getWidth() / 2) - 1.0F);
            }
        }

    }

    public void setOnOffsetChangeListener(SnippetSeekBar.OffsetChangeListener listener) {
        this.offsetChangeListener = listener;
    }

    public void setCenterValueChangeListener(SnippetSeekBar.CenterValueListener listener) {
        this.centerValueListener = listener;
    }

    public void setCenterSnippetListener(SnippetSeekBar.CenterSnippetListener centerSnippetListener) {
        this.centerSnippetListener = centerSnippetListener;
    }

    public SnippetSeekBar.Snippet getSelSnippet() {
        return this.selSnippet;
    }

    /**
     * Compares screen positions with the center: true when start is below mid + 1 and end is at
     * least mid, so a start up to 1 px right of the center still counts.
     */
    public boolean spansCenter(SnippetSeekBar.Snippet snippet) {
        float mid = (float)this.getWidth() * 0.5F;
        float start = this.timeToX(snippet.start) - (float)this.scrollOffset;
        float end = this.timeToX(snippet.end) - (float)this.scrollOffset;
        return (start <= mid || start - mid < 1.0F) && end >= mid;
    }

    /**
     * Index found by identity, or -1 when nothing is selected.
     */
    public int getSelSnippetIndex() {
        for(int i = 0; i < this.snippets.size(); ++i) {
            if (this.snippets.get(i) == this.selSnippet) {
                return i;
            }
        }

        return -1;
    }

    public interface CenterSnippetListener {
        void onSnippetSelected(SnippetSeekBar.Snippet snippet);

        void onSnippetDeselected(SnippetSeekBar.Snippet snippet);
    }

    /**
     * Ordered by start only; equal starts compare as 0, and compareTo throws ClassCastException
     * for anything that is not a Snippet.
     */
    public static class Snippet implements Comparable {
        public long id;
        public long start;
        public long end;

        @Override
        public int compareTo(Object o) {
            return this.compareWith((SnippetSeekBar.Snippet) o);
        }

        public int compareWith(Snippet other) {
            return compareStartTo(other);
        }

        Snippet(long id, long start, long end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        /**
         * Keeps start at least 1000 before end, then not below 0; when end is under 1000 the
         * second step wins and the length drops below 1000. The tip toast appears once, then the
         * show_snippet_tip setting is cleared.
         */
        void clampStart() {
            if (this.start > this.end - 1000L) {
                if (SettingsStore.getInstance().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                    SettingsStore.getInstance().put("show_snippet_tip", false);
                }

                this.start = this.end - 1000L;
            }

            if (this.start < 0L) {
                this.start = 0L;
            }

        }

        /**
         * Mirrors clampStart: end at least 1000 after start, then capped at maxValue, which wins
         * near the end of the range.
         */
        void clampEnd(long maxValue) {
            if (this.end < this.start + 1000L) {
                if (SettingsStore.getInstance().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.showToast(R.string.at_least_one_second_of_video);
                    SettingsStore.getInstance().put("show_snippet_tip", false);
                }

                this.end = this.start + 1000L;
            }

            if (this.end > maxValue) {
                this.end = maxValue;
            }

        }

        /**
         * A null other compares as equal.
         */
        public int compareStartTo(Snippet other) {
            if (other == null) {
                return 0;
            } else {
                if (this.start < other.start) {
                    return -1;
                } else {
                    return this.start > other.start ? 1 : 0;
                }
            }
        }
    }

    // Keeps moving the dragged handle and scrolling while the finger stays near an edge
    private static class SeekBarHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep the view reachable; a message that arrives
         * after it is collected does nothing.
         */
        private WeakReference<SnippetSeekBar> barRef;

        public SeekBarHandler(SnippetSeekBar snippetSeekBar) {
            this.barRef = new WeakReference<>(snippetSeekBar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops any duplicate pending message so only one step runs per cycle.
            this.removeMessages(4008);
            SnippetSeekBar snippetSeekBar = this.barRef.get();
            if (snippetSeekBar != null) {
                float offset = 0.0F;
                float x = snippetSeekBar.lastTouchX;
                // Speed grows with depth into an outer quarter: with width 1000, x 100 gives (100
                // - 250) * 100 / 1000 - 5 = -20 px per step, and x 900 gives +20. In the middle
                // half, or before the finger is 2 px past downX toward that edge, offset stays 0.
                if (x < (float)(snippetSeekBar.getWidth() / 4)) {
                    if (x < snippetSeekBar.downX - 2.0F) {
                        offset = (x - (float)(snippetSeekBar.getWidth() / 4)) * 100.0F / (float)snippetSeekBar.getWidth() - 5.0F;
                    }
                } else if (x > (float)(snippetSeekBar.getWidth() * 3 / 4) && x > snippetSeekBar.downX + 2.0F) {
                    offset = (x - (float)(snippetSeekBar.getWidth() * 3 / 4)) * 100.0F / (float)snippetSeekBar.getWidth() + 5.0F;
                }

                GatedLogger.info(SnippetSeekBar.TAG, "handleMessage offset:" + offset);
                // Re-applies the finger's content position each step, since scrolling changes the
                // time under a finger that is not moving.
                if (snippetSeekBar.dragMode == 1) {
                    snippetSeekBar.touchedSnippet.start = snippetSeekBar.xToTime((float)snippetSeekBar.scrollOffset + snippetSeekBar.lastTouchX);
                    snippetSeekBar.snippetUpdater.onSnippetChanged(snippetSeekBar.touchedSnippet);
                    snippetSeekBar.touchedSnippet.clampStart();
                    if (snippetSeekBar.slideListener != null) {
                        snippetSeekBar.slideListener.onValueChanged(snippetSeekBar.dragMode, snippetSeekBar.touchedSnippet.start);
                    }
                } else if (snippetSeekBar.dragMode == 2) {
                    snippetSeekBar.touchedSnippet.end = snippetSeekBar.xToTime((float)snippetSeekBar.scrollOffset + snippetSeekBar.lastTouchX);
                    snippetSeekBar.snippetUpdater.onSnippetChanged(snippetSeekBar.touchedSnippet);
                    snippetSeekBar.touchedSnippet.clampEnd(snippetSeekBar.maxValue);
                    if (snippetSeekBar.slideListener != null) {
                        snippetSeekBar.slideListener.onValueChanged(snippetSeekBar.dragMode, snippetSeekBar.touchedSnippet.end);
                    }
                }

                snippetSeekBar.scrollBy(offset);
                snippetSeekBar.invalidate();
                // Re-posts with no delay while autoScrolling is set, even on steps where offset is
                // 0, until cancelAutoScroll clears it.
                if (snippetSeekBar.autoScrolling) {
                    this.sendEmptyMessage(4008);
                }
            }

        }
    }

    private class SnippetUpdater {
        SnippetSeekBar seekBar;
        List<Snippet> snippets;

        SnippetUpdater(SnippetSeekBar seekBar, List<Snippet> snippets) {
            this.seekBar = seekBar;
            this.snippets = snippets;
        }

        void onSnippetChanged(SnippetSeekBar.Snippet snippet) {
        }
    }

    /**
     * mode takes the dragMode values; onValueChanged carries the new start or end after clamping.
     */
    public interface SlideListener {
        void onDragStart(int mode);

        void onValueChanged(int mode, long value);

        void onDragEnd(int mode);
    }

    public interface CenterValueListener {
        void onCenterValueChanged(long value);
    }

    /**
     * delta is the pixel change actually applied after clamping.
     */
    public interface OffsetChangeListener {
        void onOffsetChanged(int delta);
    }
}
