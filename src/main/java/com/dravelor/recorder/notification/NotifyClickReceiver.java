/*
 * Handles the broadcasts sent by the app's notification and floating-menu buttons. It branches on
 * the intent action to open screens, to forward recording commands through RecordIntentSender, or
 * to act on the latest screenshot. Every action except the time update first collapses the
 * status-bar panel. A start-recording request passes four gates in a fixed order: the overlay
 * permission, the rate strategy, any pending subscription promo, and then storage permission.
 * startRecordWithPermission requests storage permission asynchronously when it is missing.
 * Statistics are reported only when the application's process type is 0.
 */
package com.dravelor.recorder.notification;

import android.Manifest.permission;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.bean.RateNewStrategyBean;
import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.event.StoragePermissionGrantedEvent;
import com.dravelor.recorder.event.RecordStateEvent;
import com.dravelor.recorder.floatmenu.FloatBallManager;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.floatmenu.RequestStoragePermissionActivity;
import com.dravelor.recorder.floatmenu.gameslauncher.GamesLauncherActivity;
import com.dravelor.recorder.floatmenu.view.FloatToolsActivity;
import com.dravelor.recorder.record.RecordIntentSender;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.vip.EventNames;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.image.ImageEditActivity;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity;
import com.dravelor.recorder.ui.record.VideoPopActivity;
import com.dravelor.recorder.ui.screenShots.RequestCameraTransparentActivity;
import com.dravelor.recorder.ui.screenShots.StartScreenshotTransparentActivity;
import com.dravelor.recorder.utils.RateManager;
import com.dravelor.recorder.utils.RomUtils;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds no state of its own: every decision comes from the intent extras, AppSettings, RateManager
 * or other singletons.
 */
public class NotifyClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the broadcast to the analytics agent before any handling.
        VdsAgent.onBroadcastReceiver(this, context, intent);
        final String action = intent.getAction();
        // The time-update action only refreshes the floating ball's text, so the status-bar panel
        // is left as it is.
        if (!"com.recorder.capture.videoeditor.gamelive.ACTION_UPDATA_TIME".equals(action)) {
            collapseStatusBar(context);
        }
        String pPath = intent.getStringExtra("KEY_PHOTO_PATH");
        // ex_fm identifies the button's origin. As the position strings below show, 1 is the
        // floating window (the default when the extra is absent), 2 is the notification panel and
        // 3 is the video list page.
        int ex_fm = intent.getIntExtra("EX_FM", 1);

        int to_where = intent.getIntExtra("EXTRA_TO_WHERE", 0);
        boolean fromPush = intent.getBooleanExtra("EXTRA_OPEN_APP_PUSH", false);
        // Actions not listed here are ignored.
        switch (action) {
            case "com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST":
                // The first attempt starts MainActivity without FLAG_ACTIVITY_NEW_TASK. The
                // platform throws when a non-activity context starts an activity without that
                // flag, so the catch retries with the flag and the same extras.
                try {
                    Intent newIntent  = new Intent(context, MainActivity.class);
                    newIntent.putExtra("EXTRA_TO_WHERE", to_where);
                    newIntent.putExtra("EXTRA_OPEN_APP_PUSH", fromPush);
                    context.startActivity(newIntent);
                } catch (Exception e) {
                    Intent newIntent  = new Intent(context, MainActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.putExtra("EXTRA_TO_WHERE", to_where);
                    newIntent.putExtra("EXTRA_OPEN_APP_PUSH", fromPush);
                    context.startActivity(newIntent);
                }
                // For example, ex_fm 2 yields the event "noti_panel_1022", and any other value
                // yields "float_windows_btn_1022".
                String position = "float_windows_btn";
                switch (ex_fm) {
                    case 2:
                        position = "noti_panel";
                        break;
                }
                if (RecordApplication.getInstance().getProcessType() == 0)
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", position + "_1022");

                // A launch that came from a push is reported a second time, under its own event.
                if (RecordApplication.getInstance().getProcessType() == 0 && fromPush)
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "noti_panel_1042");
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_START_PHOTO":
                // The path is read from RecordingNotifier's static field, not from an extra. After
                // the photo screen opens, the screenshot notification is removed.
                String path = RecordingNotifier.getPhotoPath();
                PhotoActivity.startByPath(context, path);
                RecordingNotifier.getInstance().cancel();
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_CAMERA":
                CameraController.getInstance().closeCamera();
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_CAMERA":
                Intent intent1 = new Intent(context, RequestCameraTransparentActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_GAMES_LAUNCHER":
                GamesLauncherActivity.start(context);
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_TOOLS":
                FloatToolsActivity.launch(context);
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_NOTIFICATION":
                // closeappclick is reported only when the close came from the notification panel.
                if (ex_fm == 2) {
                    StatisticsReporter.reportGrowing("closeappclick", new String[0]);
                }
                // The order matters. The recording side is told to close, then the persistent
                // notification is removed, and only then is this process killed, so nothing placed
                // after killProcess would run.
                RecordIntentSender.send(context, "com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_NOTIFICATION");
                RecordNotification.getInstance().cancel();
                Process.killProcess(Process.myPid());
                break;

            case "com.recorder.capture.videoeditor.gamelive.ACTION_SCREENSHOTS":
                Intent intent12 = new Intent(context, StartScreenshotTransparentActivity.class);
                intent12.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent12);
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_PAUSE_SCREEN_RECORDING":
                RecordIntentSender.send(context, "com.recorder.capture.videoeditor.gamelive.ACTION_PAUSE_SCREEN_RECORDING");
                // The pause is always reported with the recordnotice entrance, whatever ex_fm
                // holds.
                StatisticsReporter.reportGrowing("pauseclick", new String[]{"entrance", "recordnotice"});
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_RESUME_SCREEN_RECORDING":
                RecordIntentSender.send(context, "com.recorder.capture.videoeditor.gamelive.ACTION_RESUME_SCREEN_RECORDING");
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_UPDATA_TIME":
                // A missing KEY_TIME extra shows as 0.
                long time = intent.getLongExtra("KEY_TIME", 0L);
                FloatBallManager.getInstance().updateTimeText(time);
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING":
                // The notification is refreshed right after the stop command is sent.
                // VideoPopActivity.source is a static field set from ex_fm and is left unchanged
                // for values outside 1–3.
                RecordIntentSender.send(context, "com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");

                RecordNotification.getInstance().refresh();
                String pf = "float_windows_btn";
                // For example, ex_fm 3 sets source to 3 and reports "page_videolist_103_2".
                switch (ex_fm) {
                    case 1:
                        VideoPopActivity.source = 1;
                        break;
                    case 2:
                        pf = "noti_panel";
                        VideoPopActivity.source = 2;
                        break;
                    case 3:
                        pf = "page_videolist";
                        VideoPopActivity.source = 3;
                        break;
                }
                if (RecordApplication.getInstance().getProcessType() == 0)
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", pf + "_103_2");
                break;
            case "com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING":
                // The counter grows on every start request, including requests stopped later by
                // the overlay check, a missing strategy or a promo.
                AppSettings.setRecordAllTimes(AppSettings.getRecordAllTimes() + 1);
                String pos = "float_windows_btn";
                switch (ex_fm) {
                    case 2:
                        pos = "noti_panel";
                        StatisticsReporter.reportGrowing("recbtnclick", new String[]{"entrance", "recordnotice"});
                        break;
                }

                if (RecordApplication.getInstance().getProcessType() == 0)
                    StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", pos + "_1012");

                //overlay permission not granted, ask for it first
                if (RomUtils.checkAppOpsOverlay() && RomUtils.needsOverlayPermission(context)) {
                    // The permission screen is opened and the case ends here. This receiver starts
                    // no recording on this path.
                    Intent newIntent  = new Intent(context, RequestDrawOverlayPermissionActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(newIntent);
                    break;
                }

                // entrance is 111, 112 or 113 for ex_fm 1, 2 or 3, and any other ex_fm keeps 111.
                // The value is passed to the promo checks, to the event name and to the recording
                // activity as "Entrance".
                int entrance = 111;
                switch (ex_fm) {
                    case 1:
                        entrance = 111;
                        break;
                    case 2:
                        entrance = 112;
                        break;
                    case 3:
                        entrance = 113;
                        break;
                }

                // When no strategy is returned, this case ends without starting a recording.
                RateNewStrategyBean.RateNewStrategyBeanConfig strategyBean = RateManager.getRateStrategy();
                if (strategyBean != null) {
                    // Rate types 0 and 2 run the same steps. Type 1 differs only in which promo
                    // check it calls. Any other type does nothing.
                    switch (strategyBean.getRateType()) {
                        case 0:
                            // When a promo is shown, the recording is not started. Only the
                            // subscription click is reported.
                            if (SubscribeNavigator.showPendingPromo(context, entrance)) {
                                if (RecordApplication.getInstance().getProcessType() == 0) {
                                    StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + EventNames.getEventName(entrance) + "_click");
                                }
                            } else {
                                // Without storage permission, the request goes to
                                // startRecordWithPermission with the application context. With it,
                                // RecordStateEvent(false) is posted first, then
                                // StartRecordTransparentActivity starts as a new task carrying the
                                // entrance, and then the key flag is cleared.
                                if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    startRecordWithPermission(AppContext.getAppContext(), entrance);
                                } else {
                                    EventBus.getDefault().post(new RecordStateEvent(false));
                                    Intent recordIntent = new Intent(context, StartRecordTransparentActivity.class);
                                    recordIntent.putExtra("Entrance", entrance);
                                    recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(recordIntent);
                                    AppSettings.setKeyFlag(false);
                                }

                            }

                            break;
                        case 1:
                            // Up to a float count of 1 the usual promo check is used. For example,
                            // once getRecordFloatTimes returns 2, the path switches to
                            // showPendingPromoAlt.
                            if (AppSettings.getRecordFloatTimes() <= 1) {
                                if (SubscribeNavigator.showPendingPromo(context, entrance)) {
                                    if (RecordApplication.getInstance().getProcessType() == 0) {
                                        StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + EventNames.getEventName(entrance) + "_click");
                                    }
                                } else {
                                    if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        startRecordWithPermission(AppContext.getAppContext(), entrance);
                                    } else {
                                        EventBus.getDefault().post(new RecordStateEvent(false));
                                        Intent recordIntent = new Intent(context, StartRecordTransparentActivity.class);
                                        recordIntent.putExtra("Entrance", entrance);
                                        recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(recordIntent);
                                        AppSettings.setKeyFlag(false);
                                    }
                                }


                            } else {
                                // Apart from the promo check, this branch follows the same
                                // permission and start steps as the one above.
                                if (SubscribeNavigator.showPendingPromoAlt(context, entrance)) {
                                    if (RecordApplication.getInstance().getProcessType() == 0) {
                                        StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + EventNames.getEventName(entrance) + "_click");
                                    }
                                } else {
                                    if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        startRecordWithPermission(AppContext.getAppContext(), entrance);
                                    } else {
                                        EventBus.getDefault().post(new RecordStateEvent(false));
                                        Intent recordIntent = new Intent(context, StartRecordTransparentActivity.class);
                                        recordIntent.putExtra("Entrance", entrance);
                                        recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(recordIntent);
                                        AppSettings.setKeyFlag(false);
                                    }
                                }

                            }

                            break;
                        case 2:
                            if (SubscribeNavigator.showPendingPromo(context, entrance)) {
                                if (RecordApplication.getInstance().getProcessType() == 0) {
                                    StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_" + EventNames.getEventName(entrance) + "_click");
                                }
                            } else {
                                if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContext.getAppContext(), permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    startRecordWithPermission(AppContext.getAppContext(), entrance);
                                } else {
                                    EventBus.getDefault().post(new RecordStateEvent(false));
                                    Intent recordIntent = new Intent(context, StartRecordTransparentActivity.class);
                                    recordIntent.putExtra("Entrance", entrance);
                                    recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(recordIntent);
                                    AppSettings.setKeyFlag(false);
                                }
                            }
                            break;
                    }
                }

                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_PHOTO_DELETE":
                // pPath comes from the KEY_PHOTO_PATH extra that RecordingNotifier puts on the
                // delete, share and edit intents.
                DeleteDialogActivity.startForScreenshot(AppContext.getAppContext(), pPath);
                RecordingNotifier.getInstance().cancel();
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_PHOTO_SHARE":
                // The screenshot is shared with the image MIME type. The notification is then
                // removed and the share is reported.
                ShareUtils.shareVideoFile(RecordApplication.getInstance(), pPath, "image/*");
                RecordingNotifier.getInstance().cancel();
                StatisticsReporter.reportVideoEdit("screenrecorder", "screenrecorder", "share_100");
                break;
            case "com.recorder.capture.videoeditor.gamelive.ACTION_PHOTO_EDIT":
                // The path is turned into a file URI for the editor. The values 0 and 200 are
                // passed through unchanged.
                ImageEditActivity.launch(RecordApplication.getInstance(), Uri.fromFile(new File(pPath)), 0, 200);
                RecordingNotifier.getInstance().cancel();
                break;
        }
    }

    /**
     * Collapses the notification shade by calling StatusBarManager.collapsePanels on the
     * "statusbar" system service through reflection. If the service is unavailable, nothing
     * happens. If the reflective call fails, the exception is printed and swallowed, so callers
     * never see an error.
     */
    public static void collapseStatusBar(Context context)
    {
        Object statusBarService = context.getSystemService("statusbar");
        if (statusBarService != null) {
            try
            {
                Class<?> clazz = Class.forName("android.app.StatusBarManager");
                Method method = clazz.getMethod("collapsePanels");
                method.setAccessible(true);
                method.invoke(statusBarService);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks the permission again and does nothing when it is already granted. The callbacks fire
     * after onReceive has returned, so they use the application context and the captured entrance
     * rather than receiver state.
     */
    private void startRecordWithPermission(Context context, int entrance) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(context)
                    .runtime().permission(permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(final List<String> data) {
                            // On grant, two events are posted in order,
                            // StoragePermissionGrantedEvent and then RecordStateEvent(false),
                            // before the recording activity starts with the same entrance.
                            EventBus.getDefault().post(new StoragePermissionGrantedEvent());
                            EventBus.getDefault().post(new RecordStateEvent(false));

                            Intent startIntent = new Intent(AppContext.getAppContext(), StartRecordTransparentActivity.class);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startIntent.putExtra("Entrance", entrance);
                            AppContext.getAppContext().startActivity(startIntent);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // If the user chose never to be asked again,
                            // RequestStoragePermissionActivity opens with RECORD_TAG set and the
                            // entrance, so recording can resume there. A plain denial shows a
                            // toast.
                            if (AndPermission.hasAlwaysDeniedPermission(AppContext.getAppContext(), permission.WRITE_EXTERNAL_STORAGE)) {
                                Intent newIntent = new Intent(context, RequestStoragePermissionActivity.class);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.putExtra("RECORD_TAG", true);
                                newIntent.putExtra("Entrance", entrance);
                                context.startActivity(newIntent);
                            } else {
                                ToastUtils.showToast(AppContext.getAppContext().getString(R.string.no_storage_permission));
                            }
                        }
                    }).start();
        }
    }
}
