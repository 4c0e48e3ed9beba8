/*
 * Collects device, locale, network and app identity values as plain strings and numbers, mostly
 * from android.os.Build fields or from system services reached through the given Context. Most
 * lookups that touch a system service catch exceptions and return a fallback instead of throwing:
 * "none", "", 0 or a locale language. The device id lives in the "device_id" SharedPreferences
 * file. getDeviceId reads it through readStoredDeviceId and, when nothing usable is stored,
 * creates one via ChannelHelper and saves it with storeDeviceId.
 */
package com.dravelor.recorder.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dravelor.recorder.attribution.AppsFlyerTracker;
import com.dravelor.recorder.channel.ChannelHelper;
import com.dravelor.recorder.tracker.EventReporter;
import com.dravelor.recorder.util.SystemUtils;

import java.util.Locale;

public class DeviceInfo {

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the same value as getModel.
     */
    public static String getMode() {
        return getModel();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** The platform's default HTTP user agent. */
    public static String getUserAgent(Context context) {
        // The context argument is not used; the value comes from the JVM system property
        // "http.agent", and a missing property yields "" rather than null.
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    /** The user agent, the one header postWithRetry takes. */
    public static String buildHeaders(Context context) {
        // Returns exactly getUserAgent's value; no other header fields are added.
        return getUserAgent(context);
    }

    /** Locale such as "en_US". */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** "wifi", "mobile", another network type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        try {
            // A missing ConnectivityManager, no active network, a network that is not connected,
            // or any thrown exception all fall through to "none".
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null && info.isConnected()) {
                // Locale.ENGLISH keeps lower-casing independent of the device locale, so a type
                // name such as "WIFI" becomes "wifi" on every device.
                return info.getTypeName().toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception ignored) {
        }
        return "none";
    }

    /** Screen size in pixels as "width*height". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 x 1920 display gives "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Total memory in MB, or 0 when unknown. */
    public static long getRamSize() {
        try {
            // Uses the application context from AppContext rather than a parameter; if that
            // context or the service is unavailable, the exception path returns 0.
            ActivityManager am = (ActivityManager) com.dravelor.recorder.app.AppContext.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // totalMem is in bytes, and dividing by 1048576 truncates to whole megabytes, e.g.
            // 4294967296 bytes gives 4096.
            return info.totalMem / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Name of the mobile network operator, or "". */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name is read a second time for the return; a null name or any Throwable
            // leads to "".
            if (tm != null && tm.getNetworkOperatorName() != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /** The firmware build name. */
    public static String getRom(Context context) {
        return Build.DISPLAY;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getAdvertisingId(Context context) {
        return AppsFlyerTracker.getAdvertisingId((Application) context.getApplicationContext());
    }

    public static String getAndroidId(Context context) {
        return SystemUtils.getAndroidId(context);
    }

    public static int getVersionCode(Context context) {
        return SystemUtils.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return EventReporter.getVersionName(context);
    }

    public static String getPackageName(Context context) {
        return SystemUtils.getPackageName(context);
    }

    public static boolean isTablet(Context context) {
        return RomUtils.isTablet(context);
    }

    public static String getSimCountry(Context context) {
        String simCountry = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // If getSimCountryIso returns null, toUpperCase throws, the Throwable is swallowed
                // and simCountry stays null, so the fallback below applies.
                simCountry = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable ignored) {
        }

        // Without a SIM country, the default locale's language code (lower case, e.g. "en") is
        // returned instead, so callers can receive either form.
        if (simCountry == null || simCountry.equals("")) {
            simCountry = Locale.getDefault().getLanguage();
        }

        return simCountry;
    }

    public static String getDeviceId(Context context) {
        String deviceId = readStoredDeviceId(context);
        // A null context skips generation and returns null, because readStoredDeviceId returns
        // null for it. Otherwise, a stored value equal to the default that readStoredDeviceId uses
        // for a missing entry triggers a new id.
        if (context != null && (deviceId == null || deviceId.equals("0000000000000000"))) {
            try {
                String idStr = ChannelHelper.getRandomId(context);
                // deviceId is assigned before parsing, so if Long.valueOf fails on a non-numeric
                // id, the new id is still returned for this call but is not stored, and the next
                // call generates again.
                deviceId = idStr;
                storeDeviceId(context, Long.valueOf(idStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    private static String readStoredDeviceId(Context context) {
        if (context == null) return null;
        SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        // The default string matches the one getDeviceId checks for, so a missing entry reads as
        // "not yet generated".
        String deviceId = sp.getString("random_id", "0000000000000000");
        return deviceId;
    }

    private static void storeDeviceId(Context context, long randomId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            long deviceId = randomId;
            // The long is written back as its decimal string under "random_id"; apply() commits
            // the write asynchronously.
            sp.edit().putString("random_id", String.valueOf(deviceId)).apply();
        }
    }
}
