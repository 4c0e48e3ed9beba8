/*
 * Connects the app to the Umeng statistics and push SDKs and supplies the callbacks the push SDK
 * invokes. initStatistics and initPush are separate static entry points, and initPush gives the
 * SDK the two static callback objects below. The click callback opens an activity only for
 * "hot_games_update" messages and declines the rest by returning false. The message callback
 * builds no notification of its own. It forwards "update" messages to NotificationDispatcher under
 * a resolved id, and decides for "vip_push" messages from VIP status and the buyer source.
 */
package com.dravelor.recorder.Umeng;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dravelor.recorder.vip.SubscribeTracker;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.R;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.display.AppConfig;
import com.dravelor.recorder.notification.NotificationDispatcher;
import com.dravelor.recorder.startup.SdkManager;
import com.umeng.umengsdk.Push;
import com.umeng.umengsdk.UmengStatistics;
import com.umeng.umengsdk.flurry.PushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class PushManager {

    private static final String TAG = PushManager.class.getName();
    /**
     * Private and never reassigned in this class, so Push.init always receives true.
     */
    private static boolean pushEnabled = true;

    public static void initStatistics(Context context, int reportPolicy) {
        UmengStatistics.init(
                context,
                "YOUR_APP_KEY",
                AppConfig.isDebug() || SdkManager.TestConfig.getExternalTestFile() != null,
                reportPolicy,
                R.mipmap.ic_launcher,
                BuyUserManager.getInstance().getSource());

    }

    public static void initPush(Context context) {
        // Unlike initStatistics, push debug mode follows SdkManager's debug flag rather than the
        // external test file.
        boolean debug = AppConfig.isDebug() || SdkManager.TestConfig.isDebugMode();
        Push.init(context, pushEnabled, clickCallback, messageCallback, debug);
    }

    static Push.NotificationClickCallback clickCallback = new Push.NotificationClickCallback() {
        @Override
        public boolean openActivity(Context context, PushMessage msg, String clazzName, Map<String, String> params) {
            try {
                // The target class comes from the SDK by name; true is returned only after the
                // activity starts, and an unknown class name is caught and ends in false.
                if (params.containsKey("extra") && TextUtils.equals(params.get("extra"), "hot_games_update")) {
                    Intent intent = new Intent(context, Class.forName(clazzName));
                    intent.putExtra("extra", params.get("extra"));
                    context.startActivity(intent);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        // The remaining click handlers all return false or do nothing, leaving those actions to
        // the SDK's own handling.
        @Override
        public boolean openUrl(Context context, PushMessage msg, String url, Map<String, String> params) {
            return false;
        }

        @Override
        public boolean autoUpdate(Context context) {
            return false;
        }

        @Override
        public boolean launchApp(Context context, PushMessage msg, Map<String, String> params) {
            return false;
        }

        @Override
        public boolean dealWithCustomAction(Context context, PushMessage msg) {
            return false;
        }

        @Override
        public void dismissNotification(Context context, PushMessage msg) {
            // do nothing
        }
    };

    /**
     * Resolves a message id in this order: a "msgid" in the extras, then the SDK id, then the
     * current time. An SDK id of up to 16 characters is used as is. A longer one becomes "u" plus
     * its last 15 characters, for example a 20-character id ending "fghij0123456789" gives
     * "ufghij0123456789", so the result is always 16 characters.
     */
    static String resolveMessageId(PushMessage message) {
        if (message.extra != null && message.extra.containsKey("msgid")) {
            return message.extra.get("msgid");
        }
        if (!TextUtils.isEmpty(message.getMessageId())) {
            if (message.getMessageId().length() <= 16) {
                return message.getMessageId();
            }
            return "u" + message.getMessageId().substring(message.getMessageId().length() - 15, message.getMessageId().length());
        }
        // The fallback has second resolution (14 digits), so two such messages in the same second
        // get the same id.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    static Push.PushMessageCallback messageCallback = new Push.PushMessageCallback() {


        @Override
        public Notification getNotification(Context context, PushMessage msg, String appName, String appIcon, Bitmap logo, int defaultFlags, String ticker, int largeIcon, Map<String, String> params) {
            return null;
        }

        @Override
        public int dealWithCustomMessage(Context context, PushMessage msg, String status, Map<String, String> params) {
            int ret = 0;
            // Without params no type can be read, so the message is answered with 0.
            if (params == null) {
                return ret;
            }
            String type = params.get("type");
            if (TextUtils.equals(type, "update")) {
                // "update" and "vip_push" are checked with separate ifs, but a type can match only
                // one, so at most one branch runs.
                ret = dispatchMessage(context, PushManager.resolveMessageId(msg), status, params);
            }
            if (TextUtils.equals(type, "vip_push")) {
                // VIP users get 1 at once, before any audience filtering and without the
                // statistics report below.
                if (VipChecker.hasVipAccess()) {
                    return 1;
                }

                boolean show = true;
                // Audience rules: with no "all_user" key the result stays 1, and "0" gives 0.
                // Otherwise any '#'-separated entry of "buy_user_type" equal to the buyer source
                // gives 0, for example "3#7" with source 7.
                if (params.containsKey("all_user")) {
                    String all_user = params.get("all_user");
                    if (TextUtils.equals(all_user, "0")) {
                        show = false;
                    } else if (params.containsKey("buy_user_type")) {
                        String buy_user_type = params.get("buy_user_type");
                        if (!TextUtils.isEmpty(buy_user_type)) {
                            String[] buy_user_types = buy_user_type.split("#");
                            for (String type_item : buy_user_types) {
                                if (TextUtils.equals(type_item, "" + BuyUserManager.getInstance().getSource())) {
                                    show = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                ret = show ? 1 : 0;
                // The statistics event is reported exactly when this branch yields 0.
                if (ret == 0) {
                    StatisticsReporter.reportVideoEdit("pay", "subscribenew", SubscribeTracker.getChannel() + "_pushnotice_show");
                }
            }
            return ret;
        }

        // Merges every push parameter into the payload, adds the status text as "content" and the
        // resolved id as "msgid" after them, and always reports 1.
        private int dispatchMessage(Context context, String mMsgId,
                                    String status, Map<String, String> params) {
            NotificationDispatcher
                    .dispatch(new NotificationDispatcher.NotificationPayload.PayloadBuilder()
                            .putAll(params)
                            .put("content", status)
                            .put("msgid", mMsgId)
                            .build());
            return 1;
        }

    };

}
