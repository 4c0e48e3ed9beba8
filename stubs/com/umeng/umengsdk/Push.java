// Stand-in for the maker's push wrapper com.umeng.umengsdk.Push (not served by any registry). No
// push service is registered, so no message ever arrives and init does nothing.
package com.umeng.umengsdk;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.umengsdk.flurry.PushMessage;

import java.util.Map;

public final class Push {

    private Push() {
    }

    public static void init(Context context, boolean enable, NotificationClickCallback onClick,
                            PushMessageCallback onMessage, boolean debugMode) {
    }

    public interface NotificationClickCallback {
        boolean openActivity(Context context, PushMessage msg, String clazzName, Map<String, String> params);

        boolean openUrl(Context context, PushMessage msg, String url, Map<String, String> params);

        boolean autoUpdate(Context context);

        boolean launchApp(Context context, PushMessage msg, Map<String, String> params);

        boolean dealWithCustomAction(Context context, PushMessage msg);

        void dismissNotification(Context context, PushMessage msg);
    }

    public interface PushMessageCallback {
        Notification getNotification(Context context, PushMessage msg, String appName, String appIcon, Bitmap logo,
                                      int defaultFlags, String ticker, int largeIcon, Map<String, String> params);

        int dealWithCustomMessage(Context context, PushMessage msg, String status, Map<String, String> params);
    }
}
