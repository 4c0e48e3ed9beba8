/*
 * Collects a one-time snapshot of device and app details and opens a mail composer addressed to
 * FEEDBACK_EMAIL, with that snapshot placed below blank lines in the body. DeviceInfo is built on
 * the first request and cached in a static field, so every later call reuses the values read with
 * the first Context. getDeviceInfo and sendFeedback both render the same cached snapshot, and a
 * failure to start the mail activity is only printed.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dravelor.recorder.R;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.channel.ChannelHelper;
import com.dravelor.recorder.logging.LogHelper;

public class FeedbackUtils {
    private static String TAG = "Feedback";

    static class DeviceInfo {
        String brand;
        String model;
        int versionCode;
        String appVersion;
        String locale;
        String androidVersion;
        String deviceId;
        String network;
        String country;

        /**
         * Reads every value once, from ChannelHelper, the utils DeviceInfo helper, SystemUtils and
         * EventReporter; through getInstance this runs at most once while the cached instance
         * exists.
         */
        private DeviceInfo(Context context) {
            deviceId = ChannelHelper.getChannelId(context);
            country = ChannelHelper.getCountryCode(context);
            locale = com.dravelor.recorder.utils.DeviceInfo.getSimCountry(context);
            model = com.dravelor.recorder.utils.DeviceInfo.getModel();
            androidVersion = com.dravelor.recorder.utils.DeviceInfo.getOsVersion();
            brand = com.dravelor.recorder.utils.DeviceInfo.getBrand();
            network = com.dravelor.recorder.utils.DeviceInfo.getDeviceId(context);
            versionCode = SystemUtils.getVersionCode(context);
            appVersion = EventReporter.getVersionName(context);
        }

        private static DeviceInfo instance;

        /**
         * Lazily creates the shared instance; a later call with another Context still returns the
         * snapshot from the first one.
         */
        public static DeviceInfo getInstance(Context context) {
            if (instance == null) {
                instance = new DeviceInfo(context);
            }
            return instance;
        }

        @Override
        public String toString() {
            // Renders six labelled lines, e.g. "Country: X\nBrand: Y\n...\nAndroid version: Z";
            // "Version" shows the numeric versionCode.
            return "Country: " + country + "\nBrand: " + brand + "\nModel: " + model + "\nVersion: " + versionCode + "\nLocale: " + locale + "\nAndroid version: " + androidVersion;
        }
    }

    public static String FEEDBACK_EMAIL = "feedback@mail.example";

    public static String getDeviceInfo(Context context) {
        return DeviceInfo.getInstance(context).toString();
    }

    public static void sendFeedback(Context context) {
        String deviceInfo = DeviceInfo.getInstance(context).toString();

        LogHelper.debug(TAG, deviceInfo);

        // Eight leading newlines leave empty space at the top of the body for the user's message,
        // above the device details.
        String emailBody = "\n\n\n\n\n\n\n\n" + deviceInfo;

        String title = context.getString(R.string.feedback_for_app);
        String emailUri = "mailto:" + FEEDBACK_EMAIL;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // Needed because the Context may not be an Activity, and starting an activity from such a
        // Context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        Uri data = Uri.parse(emailUri);
        // The intent is retyped here to ACTION_SENDTO with a mailto URI; setData clears the
        // earlier "message/rfc822" type, so only apps handling mailto are matched.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(data);


        // If no app can handle the intent, the exception is printed and nothing is shown to the
        // user.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
