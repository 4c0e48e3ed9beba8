/*
 * Shows a full-screen dialog that the user cannot dismiss, with a saving animation that reports
 * merge progress for MergeVideoActivity, which also receives the animation's cancel clicks.
 * savingView is bound in onCreate, so the progress calls need the dialog to have been shown first.
 * dismiss stops the animation after closing the window.
 */
package com.dravelor.recorder.video;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.dravelor.recorder.R;

public class MergeProgressDialog extends Dialog {

    private MergeVideoActivity activity;
    private VideoEditSavingView savingView;
    private long duration;

    public MergeProgressDialog(MergeVideoActivity context, long duration) {
        super(context, R.style.merge_dialog);
        this.activity = context;
        this.duration = duration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge);
        // With the back key and outside taps disabled, the cancel click routed to the activity is
        // the user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        savingView = (VideoEditSavingView) findViewById(R.id.merge_save_anim_view);
        savingView.setOnCancelClickListener(activity);
        // Progress starts at 1 when the animation begins, and completeProgress later takes it to
        // 100.
        savingView.setProgress(1);
        savingView.startSavingAnimation();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void completeProgress() {
        savingView.setProgress(100);
    }

    /** The same as completeProgress(), under the name the merge screen gives it. */
    public void showSuccess() {
        completeProgress();
    }

    public void setProgress(int progress) {
        savingView.setProgress(progress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        savingView.stopSavingAnimation();
    }

}
