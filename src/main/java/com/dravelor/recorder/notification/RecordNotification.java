/*
 * Builds and posts the app's single ongoing recording notification under id 8191. show, update,
 * refresh and startForeground all go through buildNotification, which fills a small and a big
 * RemoteViews layout with updateViews. updateViews reads the record state, sets which controls are
 * visible and what text they show, then calls bindClickIntents to attach broadcast PendingIntents
 * whose actions also depend on that state. The views are built from the state at the time of the
 * call, so the notification has to be posted again after each state change for the buttons to
 * match. The singleton wraps the application context, and on API 26 and up it creates the
 * "Recording" channel when it is first made; it also holds a crop rectangle and flag that callers
 * set and read.
 */
package com.dravelor.recorder.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.frequency.FrequencyManager;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.record.RecordIntentSender;

public class RecordNotification extends ContextWrapper {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static RecordNotification instance;

    /**
     * Filled by getNotificationManager on first use.
     */
    private NotificationManager notificationManager;
    /**
     * True from setCropRect until clearCrop; clearCrop leaves the four edge values in place.
     */
    private boolean cropSet;
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;

    /**
     * Checks for null both before and after taking the lock, so two threads racing on first use
     * construct only one instance.
     */
    public static RecordNotification getInstance() {
        if (instance == null) {
            synchronized (RecordIntentSender.class) {
                if (instance == null) {
                    instance = new RecordNotification();
                }
            }
        }
        return instance;
    }

    private RecordNotification() {
        // Wraps the application context, so the singleton does not hold on to any activity or
        // service that calls it.
        super(RecordApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        String channelDescription = "One Recorder Notifications";
        // Low importance posts without sound, and the id "Recording" must match the channel id
        // passed to the builder in buildNotification.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("Recording", channelDescription, importance);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * Returns a fresh builder on each call, with both layouts filled from the record state read
     * now; setDefaults(0) drops the default sound, vibration and lights, and setOngoing keeps the
     * user from swiping it away.
     */
    public NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder;
        // From API 26 a notification needs a channel to be shown, so the channel id is passed
        // there; older versions use the constructor without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, "Recording");
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.recording_notification_container);
        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.recording_notification_container_big);
        // Each layout is filled separately, so updateViews, and with it bindClickIntents, runs
        // twice per build.
        updateViews(view);
        updateViews(bigView);
        builder.setCustomContentView(view);
        builder.setCustomBigContentView(bigView);
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        builder.setDefaults(0);
        builder.setVibrate(new long[] {-1L});
        builder.setOngoing(true);
        return builder;
    }

    public void show() {
        NotificationCompat.Builder builder = buildNotification();
        NotificationManager notificationManager = getNotificationManager();
        final Notification notification = builder.build();
        // show, startForeground and cancel all use id 8191, so a later show replaces the existing
        // notification instead of adding a second one.
        notificationManager.notify(8191, notification);
        VdsAgent.onNotify(notificationManager, 8191, notification);
    }

    /**
     * Makes the shared controls visible first and then hides them per state, so each call starts
     * from the same base no matter what the layout defaults are.
     */
    private void updateViews(RemoteViews remoteViews) {
        // state: 1 ready, 2 recording, 3 paused
        int status = RecordIntentSender.getRecordState();

        CameraController.isCropOpen();

        remoteViews.setViewVisibility(R.id.btn_rec_stop, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.btn_rec_pause_or_resume, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.rl_rec_start, View.VISIBLE);

        remoteViews.setViewVisibility(R.id.btn_rec_lst, View.VISIBLE);

        remoteViews.setViewVisibility(R.id.btn_tools, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.btn_rec_screenshot, View.VISIBLE);

        remoteViews.setViewVisibility(R.id.btn_games_launcher, View.GONE);

        // The VIP badges show only in the ready state (1), when there is no VIP access and
        // FrequencyManager refuses free use; while recording or paused they are always hidden.
        if (VipChecker.hasVipAccess() ||
                FrequencyManager.getInstance().canShowWithFreeUse(112, false) ||
                status != 1) {

            remoteViews.setViewVisibility(R.id.iv_vip, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_play_icon_vip, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_vip, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_play_icon_vip, View.VISIBLE);
        }

        // Any state other than 1, 2 or 3 keeps the base set above, with every control visible and
        // the games launcher gone, while the close button and the texts stay as the layout defines
        // them.
        switch (status) {
            case 1:
                remoteViews.setViewVisibility(R.id.btn_rec_stop, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_rec_pause_or_resume, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_close_notify, View.VISIBLE);

                remoteViews.setViewVisibility(R.id.btn_rec_screenshot, View.VISIBLE);

                // Only the ready state sets the title; in states 2 and 3 the title is whatever the
                // freshly inflated layout holds.
                remoteViews.setTextViewText(R.id.notification_normal_tv_title, getString(R.string.record_ready));
                remoteViews.setTextViewText(R.id.notification_normal_tv_content, getString(R.string.notification_default));
                remoteViews.setTextViewText(R.id.notification_normal_iv_start, getString(R.string.notification_record));
                break;
            case 2:
                // While recording, the pause/resume button shows the pause image, and the primary
                // text offers stop.
                remoteViews.setImageViewResource(R.id.btn_rec_pause_or_resume, R.drawable.cut_stop);
                remoteViews.setViewVisibility(R.id.rl_rec_start, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_rec_lst, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_close_notify, View.GONE);

                remoteViews.setViewVisibility(R.id.btn_rec_screenshot, View.GONE);

                remoteViews.setTextViewText(R.id.notification_normal_tv_content, getString(R.string.notification_recording));
                remoteViews.setTextViewText(R.id.notification_normal_iv_start, getString(R.string.notification_stop));
                break;
            case 3:
                // While paused, the same button shows the resume image, matching the resume action
                // bound in bindClickIntents.
                remoteViews.setImageViewResource(R.id.btn_rec_pause_or_resume, R.drawable.cut_resume);
                remoteViews.setViewVisibility(R.id.btn_close_notify, View.GONE);
                remoteViews.setViewVisibility(R.id.rl_rec_start, View.GONE);
                remoteViews.setViewVisibility(R.id.btn_rec_lst, View.GONE);

                remoteViews.setViewVisibility(R.id.btn_rec_screenshot, View.GONE);

                remoteViews.setTextViewText(R.id.notification_normal_tv_content, getString(R.string.notification_resume_tip));
                remoteViews.setTextViewText(R.id.notification_normal_iv_start, getString(R.string.notification_resume));
                break;
            default:
                break;
        }
        // Click targets are bound after visibility, and bindClickIntents reads the record state
        // again on its own.
        bindClickIntents(remoteViews);
    }

    /**
     * Builds with the same id 8191 so that later calls to show update the foreground notification;
     * a null service only builds and discards, and any Throwable from building or starting is
     * swallowed, so callers never see a failure.
     */
    public final void startForeground(Service service) {
        try {
            NotificationCompat.Builder builder = buildNotification();
            if (service != null) {
                service.startForeground(8191, builder.build());
            }
        } catch (Throwable ignore) {

        }
    }

    private final void bindClickIntents(RemoteViews remoteViews) {

        int status = RecordIntentSender.getRecordState();

        CameraController.isCropOpen();

        Intent intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_VIDEO_LST");
        // Every action here carries EX_FM=2 except the screenshot broadcast, which has no extras.
        intent.putExtra("EX_FM", 2);
        remoteViews.setOnClickPendingIntent(R.id.btn_rec_lst, createBroadcast(intent));

        AppSettings.init();
        // Increments the stored counter once per call, and because each build fills two layouts it
        // rises by 2 per build, for example from 5 to 7.
        int count = AppSettings.getNotificationCount() + 1;
        AppSettings.setNotificationCount(count);

        intent = new Intent("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
        intent.putExtra("EX_FM", 2);
        remoteViews.setOnClickPendingIntent(R.id.rl_rec_start, createBroadcast(intent));

        //stop record
        intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
        intent.putExtra("EX_FM", 2);
        remoteViews.setOnClickPendingIntent(R.id.btn_rec_stop, createBroadcast(intent));

        // In the paused state (3) the button resumes; in every other state, including ready where
        // the button is hidden, it pauses.
        if (status == 3) {
            intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_RESUME_SCREEN_RECORDING");
        } else {
            intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_PAUSE_SCREEN_RECORDING");
        }
        intent.putExtra("EX_FM", 2);
        remoteViews.setOnClickPendingIntent(R.id.btn_rec_pause_or_resume, createBroadcast(intent));

        // 关闭通知栏图标
        intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_CLOSE_NOTIFICATION");
        intent.putExtra("EX_FM", 2);
        remoteViews.setOnClickPendingIntent(R.id.btn_close_notify, createBroadcast(intent));

        //截屏
        intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_SCREENSHOTS");
        remoteViews.setOnClickPendingIntent(R.id.btn_rec_screenshot, createBroadcast(intent));

        //open tools
        intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_OPEN_TOOLS");
        intent.putExtra("EX_FM", 2);
        remoteViews.setOnClickPendingIntent(R.id.btn_tools, createBroadcast(intent));

        // The primary text button maps to start when ready (1), resume when paused (3) and stop
        // otherwise, which covers recording and any unknown state.
        switch (status) {
            case 1:
                intent = new Intent("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
                intent.putExtra("EX_FM", 2);
                remoteViews.setOnClickPendingIntent(R.id.notification_normal_iv_start, createBroadcast(intent));
                break;
            case 3:
                intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_RESUME_SCREEN_RECORDING");
                intent.putExtra("EX_FM", 2);
                remoteViews.setOnClickPendingIntent(R.id.notification_normal_iv_start, createBroadcast(intent));
                break;
            default:
                intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
                intent.putExtra("EX_FM", 2);
                remoteViews.setOnClickPendingIntent(R.id.notification_normal_iv_start, createBroadcast(intent));
                break;
        }
        // Uses the same mapping as above, so a tap anywhere on the main row does what the primary
        // text button does.
        switch (status) {
            case 1:
                intent = new Intent("com.recorder.capture.videoeditor.gamelive.START_SCREEN_RECORDING");
                intent.putExtra("EX_FM", 2);
                remoteViews.setOnClickPendingIntent(R.id.lly_main, createBroadcast(intent));
                break;
            case 3:
                intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_RESUME_SCREEN_RECORDING");
                intent.putExtra("EX_FM", 2);
                remoteViews.setOnClickPendingIntent(R.id.lly_main, createBroadcast(intent));
                break;
            default:
                intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_STOP_SCREEN_RECORDING");
                intent.putExtra("EX_FM", 2);
                remoteViews.setOnClickPendingIntent(R.id.lly_main, createBroadcast(intent));
                break;
        }
    }

    public void cancel() {
        // Removes the notification posted under id 8191; a notification that belongs to a
        // foreground service is not removed this way while the service stays in the foreground.
        getNotificationManager().cancel(8191);
	}

    /** Posts the notification again for the current state; the same as show(). */
    public void update() {
        show();
    }

    /** Posts the notification again after a stop from the notification; the same as show(). */
    public void refresh() {
        show();
    }

    /**
     * All broadcasts share request code 8191 with FLAG_UPDATE_CURRENT. PendingIntents are matched
     * by action, not by extras, so each action gets its own PendingIntent. An action bound twice
     * (start, stop, resume) reuses one PendingIntent, updated with the latest extras. The package
     * is set because from API 26 a manifest receiver gets no implicit broadcast.
     */
    private final PendingIntent createBroadcast(Intent intent) {
        intent.setPackage(getPackageName());
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 8191, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 8191, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 8191, intent, PendingIntent.FLAG_UPDATE_CURRENT, broadcast);
        return broadcast;
    }

    /**
     * Lazy and package-private; the constructor already reaches it through createChannel on API 26
     * and up.
     */
    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 更新裁剪区域
     * @param left 左边距
     * @param top 上边距
     * @param right 右边距
     * @param bottom 底边距
     */
    public void setCropRect(float left, float top, float right, float bottom) {
        // Stores the values as given, with no range or ordering checks; for example left 0.1, top
        // 0.2, right 0.9 and bottom 0.8 come back unchanged from the getters.
        this.cropLeft = left;
        this.cropTop = top;
        this.cropRight = right;
        this.cropBottom = bottom;
        this.cropSet = true;
    }

    /**
     * 清除裁剪设置
     */
    public void clearCrop() {
        // Only resets the flag, so the getters keep returning the last rectangle that was set.
        this.cropSet = false;
    }

    /**
     * 获取裁剪左边距
     */
    public float getCropLeft() {
        // Returns the last value set even after clearCrop, or 0 if none was ever set, so check
        // isCropSet first.
        return cropLeft;
    }

    /**
     * 获取裁剪上边距
     */
    public float getCropTop() {
        return cropTop;
    }

    /**
     * 获取裁剪右边距
     */
    public float getCropRight() {
        return cropRight;
    }

    /**
     * 获取裁剪底边距
     */
    public float getCropBottom() {
        return cropBottom;
    }

    /**
     * 是否已设置裁剪参数
     */
    public boolean isCropSet() {
        // True only between a setCropRect call and the next clearCrop.
        return cropSet;
    }
}
