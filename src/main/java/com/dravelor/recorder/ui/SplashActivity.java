/*
 * Decides where app launch goes, and records launch statistics. An intent carrying the finish
 * extra closes the activity at once and skips everything else. Returning users go to the main
 * screen if the floating ball is already showing, or to the overlay-permission screen if that
 * permission is still needed. Otherwise, after a 2000 ms delay, they get the notification and
 * floating ball, and non-VIP users also get the main screen. Users who have not passed the privacy
 * check, or who are still in the first guide, wait 2000 ms. They are then marked as checked and
 * sent to the subscription entrance, or to the main screen if that entrance is not shown.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.notification.RecordNotification;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.RomUtils;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 只有安卓 8.0 以下才限制横竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The finish extra only closes this screen; the navigation and reporting below are
        // skipped.
        if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_KEY_FINISH", false)) {
            finish();
        } else {
            if (AppSettings.hasCheckedPrivacy() && !AppSettings.isFirstGuide()) {
                // In this branch the splash screen does not call finish and stays in the back
                // stack under MainActivity.
                if (FloatBallManager.isShowing()) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    // Both checks must hold before the user is sent to grant the overlay
                    // permission.
                    boolean needCheckPermission = RomUtils.checkAppOpsOverlay() && RomUtils.needsOverlayPermission(this);

                    if (needCheckPermission) {
                        startActivity(new Intent(this, RequestDrawOverlayPermissionActivity.class));
                    } else {
                        // The callback runs 2000 ms later on the main thread. VIP users get no
                        // MainActivity here, only the notification and the floating ball.
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (!VipChecker.hasVipAccess()) {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    intent.putExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW", true);
                                    startActivity(intent);

                                }
                                RecordNotification.getInstance().show();
                                FloatBallManager.getInstance().show();
                                finish();
                                return false;
                            }
                        });
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                }
            } else {
                // Marking privacy as checked inside the delayed callback means the returning-user
                // branch applies only from the next launch.
                final Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        RecordPaths.launchedFromSplash = true;
                        AppSettings.markPrivacyChecked();
                        if (!SubscribeNavigator.showSvipEntrance(SplashActivity.this)) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW", true);
                            startActivity(intent);
                        }
                        finish();
                        return false;
                    }
                });
                handler.sendEmptyMessageDelayed(0, 2000);
            }
            StatisticsReporter.reportVideoEdit("retention", "all", "open");
            // This must be read before saveOpenAppLastTime overwrites it; a stored value of 0
            // means the app was never opened before.
            boolean isFirstOpen = AppSettings.getOpenAppLastTime() == 0;
            AppSettings.saveOpenAppLastTime();
            if (isFirstOpen) {
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "flash_100_1");
            }
            // 加一个所有用户都触发的打点事件
            StatisticsReporter.reportFunEvent("flashscreen");
            StatisticsReporter.trackAppsFlyer("flashscreen");
            StatisticsReporter.reportGrowing("flashscreen");
            // 新闪屏页印象上报，只报一次
            if (SettingsStore.getInstance().getBoolean("KEY_NEW_FLASH_SCREEN", true)) {
                StatisticsReporter.reportFunEvent("newflashscreen");
                StatisticsReporter.trackAppsFlyer("newflashscreen");
                StatisticsReporter.reportGrowing("newflashscreen");
                SettingsStore.getInstance().put("KEY_NEW_FLASH_SCREEN", false);
            }
            // 冷启动上报
            StatisticsReporter.reportGrowing("openappclick");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
