/*
 * Invisible, untouchable activity that collects what screen recording needs before handing off. In
 * onCreate it decides whether audio is wanted and usable. After a 500 ms delay it either asks for
 * screen capture consent (request code 101) or first asks for microphone permission; if that is
 * denied, it opens AudioCheckActivity, and the AudioCheckEvent it gets back either finishes this
 * activity or continues without audio. When consent comes back, the grant is passed either to the
 * floating countdown or straight to the recorder, and the entrance extra picks which analytics
 * event is sent.
 */
package com.dravelor.recorder.ui.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.event.AudioCheckEvent;
import com.dravelor.recorder.floatmenu.RecordStartListener;
import com.dravelor.recorder.floatmenu.view.FloatCountdownView;
import com.dravelor.recorder.floatmenu.view.FloatMenuManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.ui.AudioCheckActivity;
import com.dravelor.recorder.utils.MicrophoneChecker;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartRecordTransparentActivity extends Activity implements RecordStartListener {

    @BindView(R.id.tv_countdown)
    TextView tvCountdown;

    private FloatCountdownView floatWindow;

    /**
     * Created during field initialisation on the main thread, so its delayed runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    private MediaProjectionManager projectionManager;
    private boolean hasAudioPermission;
    /**
     * The screen capture grant from onActivityResult; startRecording sends it, so it has to be set
     * before onStartRecord or startRecording runs.
     */
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the window edge-to-edge with transparent system bars, so the activity draws
        // nothing visible over the current screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_start_record_transparent);
        ButterKnife.bind(this);

        projectionManager = (MediaProjectionManager) RecordApplication.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // With audio recording off, the microphone checks are skipped and consent is requested
        // after the same 500 ms delay.
        if (!SettingsStore.getRecordAudio()) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The request code 101 is what onActivityResult matches on.
                    StartRecordTransparentActivity.this.startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
                }
            }, 500);

        }
        //支持录制音频
        else {

            boolean notBasket = true;
            //6.0一下，麦克风常驻权限，直接判断麦克风是否可以使用
            if (Build.VERSION.SDK_INT < 23) {
                // The second probe runs only when the legacy probe succeeds, so both must pass for
                // audio to be kept.
                hasAudioPermission = MicrophoneChecker.isMicAvailableLegacy(this, 10);
                if (hasAudioPermission)
                    hasAudioPermission = hasAudioPermission && MicrophoneChecker.isMicAvailable();

            }
            //6.0以上，按动态权限授予状态和麦克风是否可用判断
            else {
                // From API 23 a granted runtime permission is required, and the microphone is
                // probed only once that permission is granted.
                int permissionResult = android.support.v4.content.PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                boolean micAvailableState = permissionResult == PackageManager.PERMISSION_GRANTED ? MicrophoneChecker.isMicAvailable() : false;

                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    hasAudioPermission = false;
                } else {
                    hasAudioPermission = permissionResult != PackageManager.PERMISSION_GRANTED ? false : notBasket ? micAvailableState : micAvailableState;
                }
            }

            // The choice made above is acted on after 500 ms, on the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasAudioPermission) {

                        // Audio is turned off before asking for permission; the grant callback
                        // turns it back on.
                        RecordPaths.setAudioEnabled(false);
                        StartRecordTransparentActivity.this.requestAudioPermission();

                    } else {

                        RecordPaths.setAudioEnabled(true);
                        try {
                            StartRecordTransparentActivity.this.startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
                        } catch (Exception e) {
                        }
                    }
                }
            }, 500);
        }


        // Added after the content is set: the window never takes focus or touches, so input goes
        // to whatever lies underneath.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Needed for onAudioCheckEvent to be delivered; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancel, null data or another request code, just finishes
        // the activity.
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK && data != null) {

            this.resultIntent = data;
            //是否显示倒计时窗口
            boolean showCountDown = SettingsStore.getCountDownTime() != 0;
            //显示倒计时窗口
            if(showCountDown) {

                // The countdown takes the grant and this activity finishes at once; the code below
                // still runs after finish returns.
                FloatMenuManager.getInstance().showCountdown(resultIntent);

                StartRecordTransparentActivity.this.finish();

            }
            //否则直接开始录制
            else {
                startRecording();
            }

            // A missing extra gives 0 and sends no event. For 113, 112 or 111, each reads its own
            // first-success flag and then sets it; for example, the first 112 sends "firstin" with
            // "recordnotice", and later ones send "nofirstin".
            int entrance = getIntent().getIntExtra("Entrance", 0);
            if (entrance == 113) {
                StatisticsReporter.reportEventWithParams("recordshow", new String[]{"isfirstoppenapp",
                        AppSettings.isBottomRecordSucceed() ? "nofirstin" : "firstin",
                        "entrance", "recordmain"});
                AppSettings.markBottomRecordSucceed();

            } else if (entrance == 112) {
                StatisticsReporter.reportEventWithParams("recordshow", new String[]{"isfirstoppenapp",
                        AppSettings.isNotifyRecordSucceed() ? "nofirstin" : "firstin",
                        "entrance", "recordnotice"});
                AppSettings.markNotifyRecordSucceed();

            } else if (entrance == 111) {
                StatisticsReporter.reportEventWithParams("recordshow", new String[]{"isfirstoppenapp",
                        AppSettings.isFloatRecordSucceed() ? "nofirstin" : "firstin",
                        "entrance", "recordfloat"});
                AppSettings.markFloatRecordSucceed();
            }

        } else {
            //如果用户拒绝了录制屏幕
            StartRecordTransparentActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so events stop arriving after destruction.
        EventBus.getDefault().unregister(this);

        if (floatWindow != null && floatWindow.isShowing())
            floatWindow.dismiss();
        floatWindow = null;
    }


    /**
     * Sends the stored capture grant with RESULT_OK through RecordIntentSender, then closes this
     * activity.
     */
    public void startRecording() {
        RecordIntentSender.send(this, resultIntent, Activity.RESULT_OK);
        finish();
    }

    /**
     * 申请录音权限
     */
    public void requestAudioPermission() {
        // If granted, audio is turned back on and capture consent is requested; if denied,
        // AudioCheckActivity opens and this activity stays, and onAudioCheckEvent handles the
        // outcome.
        AndPermission.with(this).runtime().permission(Manifest.permission.RECORD_AUDIO).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {

                RecordPaths.setAudioEnabled(true);
                StartRecordTransparentActivity.this.startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);

            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                Intent intent = new Intent(StartRecordTransparentActivity.this, AudioCheckActivity.class);
                StartRecordTransparentActivity.this.startActivity(intent);
            }
        }).start();
    }

    /**
     * Runs on the main thread: it either finishes, or requests capture consent with audio
     * disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioCheckEvent(AudioCheckEvent event) {
        if (event.shouldFinish()) {
            StartRecordTransparentActivity.this.finish();
        } else {
            RecordPaths.setAudioEnabled(false);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
        }
    }

    /**
     * RecordStartListener callback that starts recording with the grant stored in resultIntent.
     */
    @Override
    public void onStartRecord() {
        startRecording();
    }
}
