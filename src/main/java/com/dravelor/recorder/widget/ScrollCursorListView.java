/*
 * A ListView that adds its own fast-scroll bar to a RelativeLayout parent when attached, keeps it
 * in step with the list, and lets the user drag it to jump through the content. While the list
 * scrolls by itself, the pixel position is turned into a progress value from 0 to SCROLLBAR_MAX.
 * While the bar is dragged, progress is turned back into a pixel offset and the item at that
 * offset is selected, with the current section's label shown. Showing and hiding go through
 * Handler messages, so a pending delayed hide can be cancelled whenever scrolling or dragging
 * starts again.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.utils.DensityUtil;
import com.dravelor.recorder.ui.gallery.ListGridAdapter;

public class ScrollCursorListView extends ListView {
    private ViewGroup           parentLayout;
    private VerticalScrollBar     scrollBar;
    private ListGridAdapter     adapter;
    private AbsListView.OnScrollListener scrollListener;

    private Handler animHandler;
    private Animation showAnim;
    private Animation hideAnim;
    private VerticalScrollBar.OnScrollBarChangeListener scrollBarListener;

    /**
     * Progress range of the bar; the large value keeps the pixel-to-progress ratio fine-grained
     * even for very tall content.
     */
    private final int SCROLLBAR_MAX  = 100000;
    private final int HIDE_DELAY_MS  = 1000;
    private final int MSG_HIDE       = 100;
    private final int MSG_SHOW       = 101;

    /**
     * Both flags must be true before scheduleHide queues a hide: scrollIdle tracks the list's
     * scroll state and notDragging tracks touches on the bar.
     */
    private boolean scrollIdle  = true;
    private boolean notDragging = true;

    public ScrollCursorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Show and hide run as messages, so removeMessages can drop a queued delayed hide; the
        // animations are loaded once on first use, and the visibility checks stop an animation
        // from replaying when the bar is already in the target state.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_HIDE) {
                    if (scrollBar != null) {
                        if (hideAnim == null)
                            hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);

                        if (scrollBar.getVisibility() != View.GONE) {
                            scrollBar.startAnimation(hideAnim);
                            scrollBar.setVisibility(View.GONE);
                        }
                    }

                } else if (msg.what == MSG_SHOW) {
                    if (scrollBar != null) {
                        if (showAnim == null)
                            showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.left_in);

                        if (scrollBar.getVisibility() != View.VISIBLE) {
                            scrollBar.startAnimation(showAnim);
                            scrollBar.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        };

        scrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollIdle = true;
                    scheduleHide();
                } else {
                    scrollIdle = false;
                    // only show the scroll bar when the content is more than twice the view height
                    if (adapter != null && (adapter.getContentHeight() * 1.0f / getHeight()) > 2.0f) {
                        // Clearing both queues first means a hide delayed from an earlier idle
                        // period cannot fire after this show.
                        animHandler.removeMessages(MSG_HIDE);
                        animHandler.removeMessages(MSG_SHOW);
                        animHandler.sendEmptyMessage(MSG_SHOW);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // scrollBar stays null until it is attached under a RelativeLayout;
                // scrollBarListener is created in the same step, so a non-null bar implies a
                // non-null listener.
                if (adapter == null || scrollBar == null)
                    return;

                if(!scrollBarListener.isTracking()) {
                    // mark is the number of pixels scrolled past the top: the first visible item's
                    // offset plus the part of it above the edge (-top). Example: content 5000,
                    // height 1000 gives sub 4000; offset 1900 and top -100 give mark 2000 and
                    // progress 50000.
                    View firstChild = view.getChildAt(0);
                    if (firstChild != null) {
                        int top  = firstChild.getTop();
                        int pos  = view.getFirstVisiblePosition();
                        int sub  = adapter.getContentHeight() - getHeight();
                        int mark = -top + adapter.getPixelOffset(pos);
                        scrollBar.setProgress((int)(mark * 1.0f / sub * SCROLLBAR_MAX));
                    }
                } else if (scrollBar.getTextViewVisible() && !notDragging) {
                    int pos = getFirstVisiblePosition();
                    if (pos >= 0) {
                        int sec = adapter.getSectionForPosition(pos);
                        scrollBar.setText(adapter.getSections()[sec].toString());
                    }
                }
            }
        };

        this.setOnScrollListener(scrollListener);
    }

    @Override
    public void setAdapter (ListAdapter adapter) {
        // Adapters that are not ListGridAdapter are ignored completely, because the offset and
        // section lookups used here need that type.
        if (adapter instanceof ListGridAdapter) {
            this.adapter = (ListGridAdapter) adapter;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() != null)
            parentLayout = (ViewGroup) getParent();

        if (parentLayout != null) setupScrollBar();
    }

    private void setupScrollBar() {
        // Only a RelativeLayout parent gets a bar; with any other parent, scrollBar stays null and
        // the scroll callbacks return early.
        if (parentLayout instanceof RelativeLayout) {
            RelativeLayout pl = (RelativeLayout) parentLayout;
            scrollBar = new VerticalScrollBar(getContext());
            scrollBar.setMax(SCROLLBAR_MAX);
            scrollBar.setProgress(0);

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            // Pinned to the parent's right edge at full height, inset by 10 dp at the top and
            // bottom.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.topMargin    = DensityUtil.dpToPx(10.0f);
            params.bottomMargin = DensityUtil.dpToPx(10.0f);
            pl.addView(scrollBar, params);
            scrollBarListener = new VerticalScrollBar.OnScrollBarChangeListener() {
                @Override
                public void onStopTrackingTouch(VerticalScrollBar seekBar) {
                    // Releasing the bar hides the label and starts the hide delay, which takes
                    // effect only if the list is also idle.
                    scrollBar.showText(false, null);
                    notDragging = true;
                    scheduleHide();
                }

                @Override
                public void onStartTrackingTouch(VerticalScrollBar seekBar) {
                    // A pending hide is dropped so the bar stays visible while held;
                    // setTracking(true) stops onScroll from writing progress back while the user
                    // drives it.
                    animHandler.removeMessages(MSG_HIDE);
                    notDragging = false;
                    setTracking(true);

                    String text = null;
                    int pos = getFirstVisiblePosition();
                    if (pos >= 0) {
                        int sec = adapter.getSectionForPosition(pos);
                        text = adapter.getSections()[sec].toString();
                    }
                    scrollBar.showText(true, text);
                }

                @Override
                public void onProgressChanged(VerticalScrollBar seekBar, int progress, boolean fromUser) {
                    if (isTracking()) {
                        // map the scroll bar progress to a pixel offset and select the item there
                        int pix  = adapter.getContentHeight() - getHeight() + adapter.getMaxSpacing();
                        int offset = (int)(pix * (progress * 1.0f / SCROLLBAR_MAX));
                        int pos  = adapter.getPositionForOffset(offset);
                        setSelection(pos);
                    }
                }
            };

            scrollBar.setOnScrollBarChangeListener(scrollBarListener);
            // The bar starts hidden and appears only through MSG_SHOW when a scroll begins on tall
            // enough content.
            scrollBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new touch on the list itself clears tracking, so onScroll goes back to deriving
        // progress from the list position.
        if (event.getAction() == MotionEvent.ACTION_DOWN && scrollBarListener != null)
            scrollBarListener.setTracking(false);
        boolean result;
        try {
            // An exception thrown while dispatching is swallowed, and the event is reported as
            // consumed.
            result = super.dispatchTouchEvent(event);
        } catch (Exception ex) {
            result = true;
        }
        return result;
    }

    private void scheduleHide() {
        // Each call replaces any queued show or hide, so the bar hides 1000 ms after the later of
        // scroll-idle and drag-release.
        if (scrollIdle && notDragging) {
            animHandler.removeMessages(MSG_HIDE);
            animHandler.removeMessages(MSG_SHOW);
            animHandler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
        }
    }
}
