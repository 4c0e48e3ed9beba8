/*
 * Builds and shows the ongoing screenshot notification. Its header and buttons send broadcasts
 * that NotifyClickReceiver handles. A lazily created singleton wraps the application context and
 * creates the low-importance "Recording" channel once, on API 26 and above. The screenshot path is
 * a static field, so setPhotoPath must run before show: fillViews reads the path for the thumbnail
 * and copies it into the delete, share and edit intents. The same id 12287 is used to notify, to
 * cancel and as the pending-intent request code.
 */
package com.dravelor.recorder.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.record.RecordIntentSender;

public class RecordingNotifier extends ContextWrapper {

    private static RecordingNotifier instance;
    private NotificationManager notificationManager;
    /**
     * Shared with NotifyClickReceiver, which reads it through getPhotoPath when the header is
     * tapped.
     */
    private static String photoPath;

    /**
     * Uses double-checked creation, locking on RecordIntentSender's class object.
     */
    public static RecordingNotifier getInstance () {
        if (instance == null) {
            synchronized (RecordIntentSender.class) {
                if (instance == null) {
                    instance = new RecordingNotifier();
                }
            }
        }
        return instance;
    }

    private RecordingNotifier () {
        super(RecordApplication.getInstance());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel nm1 = new NotificationChannel("Recording", "One Recorder Notifications",
                NotificationManager.IMPORTANCE_LOW);
        getNotificationManager().createNotificationChannel(nm1);
    }

    /**
     * The collapsed and expanded layouts are filled the same way. setDefaults(0) turns off the
     * default sound, vibration and lights.
     */
    public NotificationCompat.Builder buildNotification () {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(this, "Recording");
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        RemoteViews variantHeader = new RemoteViews(this.getPackageName(), R.layout.screenshots_notification_header);
        RemoteViews notificationsBig = new RemoteViews(this.getPackageName(), R.layout.screenshots_notification_container_big);


        fillViews(variantHeader);
        fillViews(notificationsBig);

        builder.setCustomContentView(variantHeader);
        builder.setCustomBigContentView(notificationsBig);

        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setDefaults(0);
        builder.setVibrate(new long[]{-1L});

        return builder;
    }

    public void show() {
        NotificationCompat.Builder builder = buildNotification();
        NotificationManager nm = getNotificationManager();
        Notification n = builder.build();
        // FLAG_NO_CLEAR keeps the notification through "clear all", so it goes away only through
        // cancel or a button action that calls it.
        n.flags |= Notification.FLAG_NO_CLEAR;
        // Showing the notification again with the same id replaces the current one rather than
        // adding another.
        nm.notify(12287, n);
        VdsAgent.onNotify(nm, 12287, n);

    }

    private void fillViews(RemoteViews views) {
        views.setImageViewUri(R.id.notification_normal_iv_icon, Uri.parse(photoPath));
        bindClickIntents(views);
    }


    /**
     * Binds the intents to the view.
     */
    private final void bindClickIntents(RemoteViews target) {
        // The header intent carries no path, because the receiver reads the static field instead.
        target.setOnClickPendingIntent(
                R.id.screenshot_notification_header,
                getBroadcastIntent(new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_START_PHOTO")));

        Intent intent = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_PHOTO_DELETE");
        intent.putExtra("KEY_PHOTO_PATH", photoPath);
        target.setOnClickPendingIntent(R.id.btn_delete, getBroadcastIntent(intent));

        Intent intent2 = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_PHOTO_SHARE");
        intent2.putExtra("KEY_PHOTO_PATH", photoPath);
        target.setOnClickPendingIntent(R.id.btn_share, getBroadcastIntent(intent2));

        Intent intent3 = new Intent("com.recorder.capture.videoeditor.gamelive.ACTION_PHOTO_EDIT");
        intent3.putExtra("KEY_PHOTO_PATH", photoPath);
        target.setOnClickPendingIntent(R.id.btn_edit, getBroadcastIntent(intent3));
    }


    public void cancel() {
        NotificationManager nm = getNotificationManager();
        int id = 12287;
        nm.cancel(id);
    }

    private final PendingIntent getBroadcastIntent(Intent intent) {
        // From API 26 the manifest's NotifyClickReceiver gets no implicit broadcast.
        intent.setPackage(getPackageName());
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 12287, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The intents share request code 12287 but stay distinct because their actions differ.
        // FLAG_UPDATE_CURRENT replaces each stored intent's extras with the current path on every
        // rebuild.
        PendingIntent p = PendingIntent.getBroadcast(this, 12287, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 12287, intent, PendingIntent.FLAG_UPDATE_CURRENT, p);
        return p;
    }

    /**
     * The manager is fetched once, on first use, and cached.
     */
    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static String getPhotoPath() {
        return photoPath;
    }

    public static void setPhotoPath(String photoPath) {
        RecordingNotifier.photoPath = photoPath;
    }
}
