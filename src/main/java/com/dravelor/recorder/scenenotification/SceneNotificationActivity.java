/*
 * Transparent host activity that shows the guidance dialog each time it resumes and finishes when
 * the dialog reports its dismissal through the EventBus. Its own window is edge-to-edge with
 * transparent bars and ignores touch and focus. EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.dravelor.recorder.scenenotification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.GuidanceDismissEvent;
import com.dravelor.recorder.utils.LanguageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景智能通知引导页
 * 该 Dialog 使用 {@link WindowManager.LayoutParams#TYPE_APPLICATION_OVERLAY}
 * 或 {@link WindowManager.LayoutParams#TYPE_PHONE} 窗口类型，由本 {@link Activity} 承载
 */
public class SceneNotificationActivity extends Activity {
    private GuidanceDialog guidanceDialog;


    @Override
    protected void attachBaseContext(Context context) {
        // The base context passes through LanguageUtil.applyLocale before anything reads
        // resources.
        super.attachBaseContext(LanguageUtil.applyLocale(context));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SceneNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Translucent flags must be cleared and bar-background drawing enabled for the transparent
        // status and navigation bar colors to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_start_record_transparent);
        ButterKnife.bind(this);
        // Touches and focus go to whatever lies beneath; the dialog has its own window, so its
        // start button still receives clicks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        showGuidance();
    }

    /**
     * 显示引导弹窗
     */
    private void showGuidance() {
        if (guidanceDialog == null) {
            guidanceDialog = new GuidanceDialog(this, R.style.CountdownDialogStyle);
            // Uses TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it; both window
            // types need overlay permission.
            int mType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
            guidanceDialog.getWindow().setType(mType);
            guidanceDialog.setCancelable(false);
        }

        // On the main thread, this dismiss posts GuidanceDismissEvent, and the MAIN subscriber
        // below runs at once and calls finish. The isFinishing check then skips showing the dialog
        // again.
        if (guidanceDialog.isShowing()) {
            guidanceDialog.dismiss();
        }

        if (!isFinishing() && guidanceDialog != null) {
            try {
                GuidanceDialog dialog = guidanceDialog;
                dialog.show();
                VdsAgent.showDialog((Dialog) dialog);
                // Zero dim keeps the screen around the dialog content from darkening.
                guidanceDialog.getWindow().setDimAmount(0);
            } catch (Exception e) {
                // If show throws, for example when the overlay window type is refused, the
                // activity closes.
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuidanceDismiss(GuidanceDismissEvent event) {
        // Any GuidanceDismissEvent, delivered on the main thread, closes this activity.
        finish();
    }
}
