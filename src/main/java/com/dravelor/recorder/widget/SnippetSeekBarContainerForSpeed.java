/*
 * Stacks a SnippetSeekBarForSpeed over a SnippetBgView in one FrameLayout and forwards snippet,
 * selection and listener calls to that bar. Offset deltas the bar reports are replayed on the
 * background through scrollBy so both scroll together. Call layoutViews before setDecoration, and
 * call both setDecoration and setDuration before updateRatio, because each relies on values the
 * earlier ones store.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public class SnippetSeekBarContainerForSpeed extends FrameLayout {
    private SnippetSeekBarForSpeed seekBar;
    private SnippetBgView bgView;
    private int itemWidth = 0;
    private long duration = 0L;
    private SnippetBgView.SnippetSource decoration;

    public SnippetSeekBarContainerForSpeed(Context context) {
        this(context, (AttributeSet)null);
    }

    public SnippetSeekBarContainerForSpeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnippetSeekBarContainerForSpeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.seekBar = new SnippetSeekBarForSpeed(context, attrs, defStyleAttr);
        this.bgView = new SnippetBgView(context, attrs, defStyleAttr);
        // Each offset delta from the bar scrolls the background by the same amount.
        this.seekBar.setOnOffsetChangeListener(new SnippetSeekBarForSpeed.OffsetChangeListener() {
            @Override
            public void onOffsetChanged(int delta) {
                SnippetSeekBarContainerForSpeed.this.bgView.scrollBy(delta, 0);
            }
        });
    }

    /**
     * Adds both children on the first call and updates their layout afterward. The background goes
     * in first so it is drawn below, full width (-1 is MATCH_PARENT), maskHeight tall and centered
     * (gravity 17 is Gravity.CENTER).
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
        // Item count times itemWidth; zero if layoutViews has not stored itemWidth yet.
        this.seekBar.setContentWidth(this.decoration.getCount() * this.itemWidth);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.seekBar.setMaxValue(duration);
    }

    /**
     * Pixels per unit of time for the whole strip: 8 items of 120 px over a duration of 48000
     * gives 0.02. A duration of 0 or less keeps 1.0, and a null decoration throws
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

    public SnippetSeekBarForSpeed.Snippet getSnippetAtCenter() {
        return this.seekBar.getSelSnippet();
    }

    public void setCenterSnippetListener(SnippetSeekBarForSpeed.CenterSnippetListener centerSnippetListener) {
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

    public List<SnippetSeekBarForSpeed.Snippet> getAllSnippets() {
        return this.seekBar.getAllSnippets();
    }

    public void setCenterValueChangeListener(SnippetSeekBarForSpeed.CenterValueListener centerValueChangeListener) {
        this.seekBar.setCenterValueChangeListener(centerValueChangeListener);
    }

    public void setSlideListener(SnippetSeekBarForSpeed.SlideListener slideListener) {
        this.seekBar.setSlideListener(slideListener);
    }
}
