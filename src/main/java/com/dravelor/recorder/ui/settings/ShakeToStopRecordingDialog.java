/*
 * Lets the user switch shake-to-stop recording on or off and tune its sensitivity, writing each
 * change straight to SettingsStore. initViews reads the stored state to set the toggle icon,
 * dimming and seekbar dragging, and creates a ShakeDetector only when the feature is on. While the
 * dialog is open that detector vibrates the phone on each shake, so the user can feel the current
 * sensitivity. Toggling posts a TimedMessageEvent, and onDismiss stops the detector and detaches
 * its listener.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.utils.ShakeDetector;
import com.dravelor.recorder.utils.TypefaceHelper;
import com.dravelor.recorder.utils.ScreenUtil;
import com.dravelor.recorder.utils.DensityUtil;

public class ShakeToStopRecordingDialog
        extends DialogFragment
        implements View.OnClickListener, ShakeSensitivitySeekbar.OnValueChangeListener {

    private RelativeLayout rootLayout;
    private ImageView closeIcon;
    private ImageView toggleIcon;
    private ImageView shakeIcon;
    private TextView descriptionText;
    private TextView toggleDescriptionText;
    private TextView titleText;

    private ShakeSensitivitySeekbar sensitivitySeekbar;
    private ShakeDetector shakeDetector;
    private Vibrator vibrator;

    /**
     * Runs on each shake the detector reports. The Vibrator is looked up on first use and then
     * reused, and vibrate(500) buzzes for 500 ms.
     */
    private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taps outside do not close the dialog, so the close icon or back must be used.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_shake_to_stop_record_dialog, container);
        initViews();
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The width is the screen width minus a 32 dp margin on each side. For example, on a
            // 1080 px screen where 32 dp is 96 px, the dialog is 1080 - 192 = 888 px wide.
            windowParams.width = ScreenUtil.getScreenWidth(getContext())
                    - DensityUtil.dpToPx(32f) * 2;
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.CENTER;
            window.setAttributes(windowParams);
            // Make background of dialog transparent.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_dlg_close:
                dismiss();
                break;

            case R.id.iv_toggle_icon:
                // The stored flag, not the icon, decides which way the toggle flips.
                if (SettingsStore.isShakeToStop()) {
                    SettingsStore.setShakeToStop(false);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    showToast(getString(R.string.disable_shake_to_stop_record), 5);
                    sensitivitySeekbar.setCanDrag(false);
                    setContentAlpha(0.5f);
                    // Turning off stops a running detector but keeps the object, so a later toggle
                    // on can restart it with start().
                    if (shakeDetector != null) {
                        if (shakeDetector.isRunning()) {
                            shakeDetector.stop();
                        }
                    }
                } else {
                    SettingsStore.setShakeToStop(true);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    showToast(getString(R.string.enable_shake_to_stop_record), 5);
                    sensitivitySeekbar.setCanDrag(true);
                    setContentAlpha(1f);
                    // A fresh detector is built with the stored sensitivity truncated to int and
                    // given the shake listener. An existing detector is restarted instead.
                    if (shakeDetector == null) {
                        shakeDetector = new ShakeDetector(getContext(), (int) SettingsStore.getShakeSensitivity());
                        shakeDetector.setListener(shakeListener);
                    } else {
                        shakeDetector.start();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The float is truncated for the detector (3.7 becomes 3) but saved unrounded. Nothing is
     * stored until a detector exists, which happens only once the feature has been on while this
     * dialog was open.
     */
    @Override
    public void onValueChanged(float value) {
        if (shakeDetector != null) {
            shakeDetector.setSensitivity((int) value);
            SettingsStore.setShakeSensitivity(value);
        }
    }

    /**
     * Repeats the onValueChanged update when the drag ends, so the final position is applied and
     * stored.
     */
    @Override
    public void onValueChangeEnd(float value) {
        if (shakeDetector != null) {
            shakeDetector.setSensitivity((int) value);
            SettingsStore.setShakeSensitivity(value);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stopping and clearing the listener keeps the detector from vibrating after the dialog is
        // gone.
        if (shakeDetector != null) {
            if (shakeDetector.isRunning()) {
                shakeDetector.stop();
            }
            shakeDetector.clearListener();
        }
    }


    private void initViews() {
        closeIcon = (ImageView) rootLayout.findViewById(R.id.iv_dlg_close);
        toggleIcon = (ImageView) rootLayout.findViewById(R.id.iv_toggle_icon);
        descriptionText = (TextView) rootLayout.findViewById(R.id.tv_shake_description);
        toggleDescriptionText = (TextView) rootLayout.findViewById(R.id.tv_toggle_description);
        titleText = (TextView) rootLayout.findViewById(R.id.tv_dlg_title);
        sensitivitySeekbar = (ShakeSensitivitySeekbar) rootLayout.findViewById(R.id.sensitivity_seek_bar);
        shakeIcon = (ImageView) rootLayout.findViewById(R.id.iv_icon_shake);

        sensitivitySeekbar.setOnSeekbarValueChangeListener(this);
        titleText.setText(getString(R.string.shake_title));
        TypefaceHelper.applyDefault(descriptionText, titleText, toggleDescriptionText);
        // Mirrors the toggle branch of onClick. Enabled means the on icon, full opacity and a
        // draggable seekbar; disabled means half opacity and a locked seekbar.
        if (SettingsStore.isShakeToStop()) {
            toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
            setContentAlpha(1f);
            sensitivitySeekbar.setCanDrag(true);
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector(getContext(), (int) SettingsStore.getShakeSensitivity());
                shakeDetector.setListener(shakeListener);
            }
        } else {
            setContentAlpha(0.5f);
            toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
            sensitivitySeekbar.setCanDrag(false);
        }
        // The seekbar shows the stored sensitivity even while disabled, so re-enabling resumes
        // from that value.
        sensitivitySeekbar.setShakeSensitivity(SettingsStore.getShakeSensitivity());
        closeIcon.setOnClickListener(this);
        toggleIcon.setOnClickListener(this);
    }

    /**
     * The message is not shown here; it is posted on the default EventBus, and length becomes the
     * event's duration for whichever subscriber displays it.
     */
    private void showToast(String msg, int length) {
        TimedMessageEvent event = new TimedMessageEvent(length, msg);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Only the shake icon, description and seekbar fade; the title and both icons stay fully
     * opaque.
     */
    private void setContentAlpha(float value) {
        shakeIcon.setAlpha(value);
        descriptionText.setAlpha(value);
        sensitivitySeekbar.setAlpha(value);
    }
}
