/*
 * Connects a ChangeSpeedEditDialog to its inflated layout. The constructor looks up thirteen views
 * by resource id and stores them in the dialog's fields. It then wires the cancel, confirm and
 * close views to the dialog's single onViewClick handler. The three clickable views are also kept
 * here so unbind can detach their listeners later. unbind must come after construction and only
 * once: it nulls the dialog's fields and listeners, and it throws if called again.
 */
package com.dravelor.recorder.video.speed;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.widget.numberpicker.CustomNumberPicker;

/**
 * Implements the ButterKnife Unbinder contract, so whoever holds this object can release every
 * binding through unbind.
 */
public class ChangeSpeedEditDialog_ViewBinding implements Unbinder {
    /**
     * Dialog whose fields were filled. unbind sets it to null, and that null is how a second
     * unbind is detected.
     */
    private ChangeSpeedEditDialog target;
    /**
     * These three views are kept only so unbind can clear the click listeners set on them; the
     * other bound views are reached through the target instead.
     */
    private View cancelView;
    private View confirmView;
    private View closeView;

    public ChangeSpeedEditDialog_ViewBinding(final ChangeSpeedEditDialog changeSpeedEditDialog, View view) {
        this.target = changeSpeedEditDialog;
        // Each lookup throws if the id is missing or the view is not of the given class, and the
        // quoted string names the field in that error. A layout lacking any of these ids therefore
        // fails at binding time rather than on first use.
        changeSpeedEditDialog.mSeekBar = Utils.findRequiredViewAsType(view, R.id.seekbar, "field 'mSeekBar'", ShakeSensitivitySeekbar.class);
        changeSpeedEditDialog.mSpeedTextView = Utils.findRequiredViewAsType(view, R.id.tv_speed, "field 'mSpeedTextView'", TextView.class);
        changeSpeedEditDialog.mStartHourPicker = Utils.findRequiredViewAsType(view, R.id.number_start_hour, "field 'mStartHourPicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mStartMinutePicker = Utils.findRequiredViewAsType(view, R.id.number_start_minute, "field 'mStartMinutePicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mStartSecondPicker = Utils.findRequiredViewAsType(view, R.id.number_start_second, "field 'mStartSecondPicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mStartSecondDecimalPicker = Utils.findRequiredViewAsType(view, R.id.number_start_second_decimal, "field 'mStartSecondDecimalPicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mEndHourPicker = Utils.findRequiredViewAsType(view, R.id.number_end_hour, "field 'mEndHourPicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mEndMinutePicker = Utils.findRequiredViewAsType(view, R.id.number_end_minute, "field 'mEndMinutePicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mEndSecondPicker = Utils.findRequiredViewAsType(view, R.id.number_end_second, "field 'mEndSecondPicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mEndSecondDecimalPicker = Utils.findRequiredViewAsType(view, R.id.number_end_second_decimal, "field 'mEndSecondDecimalPicker'", CustomNumberPicker.class);
        changeSpeedEditDialog.mTitleTextView = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
        changeSpeedEditDialog.mStartTimeTextView = Utils.findRequiredViewAsType(view, R.id.tv_start_time, "field 'mStartTimeTextView'", TextView.class);
        changeSpeedEditDialog.mEndTimeTextView = Utils.findRequiredViewAsType(view, R.id.tv_end_time, "field 'mEndTimeTextView'", TextView.class);
        // The clickable views are fetched untyped because only setOnClickListener is needed on
        // them; the string names the handler method in the error if the id is absent.
        View findRequiredView = Utils.findRequiredView(view, R.id.tv_cancel, "method 'onViewClick'");
        this.cancelView = findRequiredView;
        // DebouncingOnClickListener drops clicks that arrive before its debounce resets, so a fast
        // double tap reaches onViewClick once. All three views share onViewClick, which receives
        // the clicked view.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                changeSpeedEditDialog.onViewClick(view);
            }
        });
        View findRequiredView2 = Utils.findRequiredView(view, R.id.tv_confirm, "method 'onViewClick'");
        this.confirmView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                changeSpeedEditDialog.onViewClick(view);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.img_close, "method 'onViewClick'");
        this.closeView = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                changeSpeedEditDialog.onViewClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        ChangeSpeedEditDialog changeSpeedEditDialog = this.target;
        // A non-null target means the bindings are still live.
        if (changeSpeedEditDialog != null) {
            this.target = null;
            changeSpeedEditDialog.mSeekBar = null;
            changeSpeedEditDialog.mSpeedTextView = null;
            changeSpeedEditDialog.mStartHourPicker = null;
            changeSpeedEditDialog.mStartMinutePicker = null;
            changeSpeedEditDialog.mStartSecondPicker = null;
            changeSpeedEditDialog.mStartSecondDecimalPicker = null;
            changeSpeedEditDialog.mEndHourPicker = null;
            changeSpeedEditDialog.mEndMinutePicker = null;
            changeSpeedEditDialog.mEndSecondPicker = null;
            changeSpeedEditDialog.mEndSecondDecimalPicker = null;
            changeSpeedEditDialog.mTitleTextView = null;
            changeSpeedEditDialog.mStartTimeTextView = null;
            changeSpeedEditDialog.mEndTimeTextView = null;
            // Listeners are cleared before the references are dropped, so the views stop holding
            // anonymous listeners that capture the dialog.
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
            this.confirmView.setOnClickListener(null);
            this.confirmView = null;
            this.closeView.setOnClickListener(null);
            this.closeView = null;
            return;
        }
        // Reached on any unbind after the first, because the first one nulled target.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
