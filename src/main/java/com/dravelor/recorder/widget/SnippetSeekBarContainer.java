/*
 * Stacks a SnippetSeekBar over a SnippetBgView in one FrameLayout and passes snippet, selection,
 * value and listener calls straight through to the bar. Offset changes the bar reports are
 * replayed on the background with scrollBy, so the two stay aligned while panning and dragging.
 * Setup has an order: layoutViews stores itemWidth, setDecoration uses it for the content width,
 * setDuration sets the bar's upper bound, and updateRatio needs both decoration and duration.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public class SnippetSeekBarContainer extends FrameLayout {
    private SnippetSeekBar seekBar;
    private SnippetBgView bgView;
    private int itemWidth = 0;
    private long duration = 0L;
    private SnippetBgView.SnippetSource decoration;

    public SnippetSeekBarContainer(Context context) {
        this(context, (AttributeSet)null);
    }

    public SnippetSeekBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnippetSeekBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.seekBar = new SnippetSeekBar(context, attrs, defStyleAttr);
        this.bgView = new SnippetBgView(context, attrs, defStyleAttr);
        // The background follows every offset delta from scrollBy; setRatio moves the bar without
        // this callback.
        this.seekBar.setOnOffsetChangeListener(new SnippetSeekBar.OffsetChangeListener() {
            @Override
            public void onOffsetChanged(int delta) {
                SnippetSeekBarContainer.this.bgView.scrollBy(delta, 0);
            }
        });
    }

    /**
     * Can be called again: children are added on the first call and only re-laid-out later. The
     * background is added first so it draws under the bar, full width (-1 is MATCH_PARENT),
     * maskHeight tall and centered (gravity 17 is Gravity.CENTER).
     */
    public void layoutViews(int height, int maskHeight, int itemWidth) {
        this.seekBar.setMaskHeight(maskHeight);
        this.itemWidth = itemWidth;
        this.bgView.setItemWidth(this.itemWidth);
        LayoutParams bgLp = new LayoutParams(-1, maskHeight);
        bgLp.gravity = 17;
        if (this.bgView.getParent() == null) {
            this.addView(this.bgView, bgLp);
        } else {
            this.updateViewLayout(this.bgView, bgLp);
        }

        LayoutParams seekLp = new LayoutParams(-1, height);
        if (this.seekBar.getParent() == null) {
            this.addView(this.seekBar, seekLp);
        } else {
            this.updateViewLayout(this.seekBar, seekLp);
        }

    }

    public void setDecoration(SnippetBgView.SnippetSource decoration) {
        this.decoration = decoration;
        this.bgView.setDecoration(decoration);
        // Item count times itemWidth, so layoutViews must run first or the width is 0.
        this.seekBar.setContentWidth(this.decoration.getCount() * this.itemWidth);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Set this before adding snippets, since the bar caps snippet ends at it.
        this.seekBar.setMaxValue(duration);
    }

    /**
     * Spreads the whole duration over the strip: 10 items of 100 px over a duration of 20000 gives
     * ratio 0.05. A zero or negative duration leaves ratio at 1.0, and a null decoration throws
     * NullPointerException.
     */
    public void updateRatio() {
        int w = this.itemWidth * this.decoration.getCount();
        float ratio = 1.0F;
        if (this.duration > 0L) {
            ratio = (float)w / (float)this.duration;
        }

        this.seekBar.setRatio(ratio);
    }

    public void setCenterValue(long timeMillis) {
        this.seekBar.setCenterNeedleValue(timeMillis);
    }

    public SnippetSeekBar.Snippet getSnippetAtCenter() {
        return this.seekBar.getSelSnippet();
    }

    public SnippetSeekBar.Snippet findSnippet(long id) {
        return this.seekBar.findSnippet(id);
    }

    public void setCenterSnippetListener(SnippetSeekBar.CenterSnippetListener centerSnippetListener) {
        this.seekBar.setCenterSnippetListener(centerSnippetListener);
    }

    public long addSnippet(long start, long end) {
        return this.seekBar.addSnippet(start, end);
    }

    public long addSnippet(long id, long start, long end) {
        return this.seekBar.addSnippet(id, start, end);
    }

    public void setSelSnippet(long id) {
        this.seekBar.setSelSnippet(id);
    }

    public void removeSnippet(long id) {
        this.seekBar.removeSnippet(id);
    }

    public List<SnippetSeekBar.Snippet> getAllSnippets() {
        return this.seekBar.getAllSnippets();
    }

    public boolean hasSnippets() {
        return this.seekBar.hasSnippets();
    }

    public void setCenterValueChangeListener(SnippetSeekBar.CenterValueListener centerValueChangeListener) {
        this.seekBar.setCenterValueChangeListener(centerValueChangeListener);
    }

    public void setSlideListener(SnippetSeekBar.SlideListener slideListener) {
        this.seekBar.setSlideListener(slideListener);
    }
}
