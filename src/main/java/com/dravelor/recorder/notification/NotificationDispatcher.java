package com.dravelor.recorder.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a custom push message ("update" type) as a notification. The payload carries the push
 * parameters plus "content" (the text) and "msgid" (one notification per message id); an optional
 * "title" replaces the app name as the title. A click opens the app.
 */
public class NotificationDispatcher {

    private static final String CHANNEL_ID = "Push";

    public static void dispatch(NotificationPayload payload) {
        if (payload == null) {
            return;
        }
        Context context = AppContext.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String content = payload.get("content");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = payload.get("title");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String msgId = payload.get("msgid");
        int id = msgId != null ? msgId.hashCode() : (int) System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.build();
        nm.notify(id, notification);
    }

    /** The parameters of one push message. */
    public static class NotificationPayload {

        private final Map<String, String> values;

        NotificationPayload(Map<String, String> values) {
            this.values = Collections.unmodifiableMap(new HashMap<>(values));
        }

        public String get(String key) {
            return values.get(key);
        }

        public static class PayloadBuilder {

            private final Map<String, String> values = new HashMap<>();

            public PayloadBuilder putAll(Map<String, String> params) {
                if (params != null) {
                    values.putAll(params);
                }
                return this;
            }

            public PayloadBuilder put(String key, String value) {
                values.put(key, value);
                return this;
            }

            public NotificationPayload build() {
                return new NotificationPayload(values);
            }
        }
    }
}
