/*
 * A centered dialog that back presses and outside touches cannot close, so the user must pick one
 * of its two text buttons. Either click posts an AudioCheckEvent on the default EventBus, true for
 * the cancel button and false for continue, then dismisses the dialog and finishes the Activity
 * given to the constructor.
 */
package com.dravelor.recorder.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.AudioCheckEvent;

public class CheckAudioDialog extends Dialog {

    private Activity activity;

    /**
     * The Activity is kept, not just used as a Context, because every button click finishes it.
     */
    public CheckAudioDialog(Activity context) {
        super(context, R.style.dialog);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The event is posted before dismiss and finish so subscribers learn the choice as
                // the screen closes; any clicked view other than the cancel button reports false.
                if (v.getId() == R.id.tv_audio_check_cancel) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AudioCheckEvent(true));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AudioCheckEvent(false));
                }
                dismiss();
                activity.finish();
            }
        };
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_audio_check_cancel).setOnClickListener(listener);
        findViewById(R.id.tv_continue).setOnClickListener(listener);
        final TextView content = (TextView) findViewById(R.id.tv_content);
        content.setText(getContext().getResources().getString(R.string.check_audio_voice));
    }
}
