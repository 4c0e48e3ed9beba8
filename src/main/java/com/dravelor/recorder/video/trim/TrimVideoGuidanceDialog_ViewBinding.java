/*
 * Binds TrimVideoGuidanceDialog's fields and click handler by hand in ButterKnife's format. The
 * constructor looks up each view by id, checking its type. It attaches debouncing click listeners
 * to the skip text and the empty area, and both forward to onViewClick. unbind reverses this: it
 * nulls every bound field and removes both listeners, and a second call throws.
 */
package com.dravelor.recorder.video.trim;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class TrimVideoGuidanceDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks the bindings as released.
     */
    private TrimVideoGuidanceDialog target;

    /**
     * Kept only so unbind can detach their listeners.
     */
    private View skipView;
    private View emptyView;

    public TrimVideoGuidanceDialog_ViewBinding(final TrimVideoGuidanceDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has a different type; the
        // quoted text names the field in that error.
        target.mTrimRangeSeekBar = Utils.findRequiredViewAsType(source, R.id.trim_range_seek_bar, "field 'mTrimRangeSeekBar'", TrimRangeSeekBar.class);
        target.mRangeSeekBarContainer = Utils.findRequiredViewAsType(source, R.id.trim_range_seek_bar_container, "field 'mRangeSeekBarContainer'", RangeSeekBarContainer.class);
        target.mLayoutStep1 = Utils.findRequiredViewAsType(source, R.id.lly_step1, "field 'mLayoutStep1'", LinearLayout.class);
        target.mLayoutStep2 = Utils.findRequiredViewAsType(source, R.id.lly_step2, "field 'mLayoutStep2'", LinearLayout.class);
        target.mLayoutStep3 = Utils.findRequiredViewAsType(source, R.id.lly_step3, "field 'mLayoutStep3'", LinearLayout.class);
        target.mTips1 = Utils.findRequiredViewAsType(source, R.id.tv_tips1, "field 'mTips1'", TextView.class);
        target.mTips2 = Utils.findRequiredViewAsType(source, R.id.tv_tips2, "field 'mTips2'", TextView.class);
        target.mTips3 = Utils.findRequiredViewAsType(source, R.id.tv_tips3, "field 'mTips3'", TextView.class);
        // tv_skip is both a field and a click target, so it is found once, cast, and then given a
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_skip, "field 'mSkipView' and method 'onViewClick'");
        target.mSkipView = Utils.castView(view, R.id.tv_skip, "field 'mSkipView'", TextView.class);
        skipView = view;
        // Quick repeated taps are ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        target.mPreviewTv = Utils.findRequiredViewAsType(source, R.id.tv_trim_preview, "field 'mPreviewTv'", TextView.class);

        // empty_view has no field, only the click handler.
        view = Utils.findRequiredView(source, R.id.empty_view, "method 'onViewClick'");
        emptyView = view;
        // Debounced so a double tap cannot advance past a step.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        TrimVideoGuidanceDialog target = this.target;
        // A second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.mTrimRangeSeekBar = null;
        target.mRangeSeekBarContainer = null;
        target.mLayoutStep1 = null;
        target.mLayoutStep2 = null;
        target.mLayoutStep3 = null;
        target.mTips1 = null;
        target.mTips2 = null;
        target.mTips3 = null;
        target.mSkipView = null;
        target.mPreviewTv = null;

        skipView.setOnClickListener(null);
        skipView = null;
        emptyView.setOnClickListener(null);
        emptyView = null;


    }
}
