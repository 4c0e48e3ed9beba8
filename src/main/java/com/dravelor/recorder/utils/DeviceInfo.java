package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dravelor.recorder.channel.ChannelHelper;

import java.util.Locale;

public class DeviceInfo {

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Returns the upper-cased SIM country such as "US". Without one it falls back to the
     * lower-case language code such as "en", a different kind of value. Any Throwable from
     * telephony also leads to the fallback.
     */
    public static String getSimCountry(Context context) {
        String simCountry = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simCountry = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable ignored) {
        }

        if (simCountry == null || simCountry.equals("")) {
            simCountry = Locale.getDefault().getLanguage();
        }

        return simCountry;
    }

    /**
     * "0000000000000000" marks "nothing stored". With a non-null context the result is never null;
     * with a null context it is null. If the generated id doesn't parse as a long, it is still
     * returned but not saved, so a new one is generated on the next call.
     */
    public static String getDeviceId(Context context) {
        String deviceId = readStoredDeviceId(context);
        if (context != null && (deviceId == null || deviceId.equals("0000000000000000"))) {
            try {
                String idStr = ChannelHelper.getRandomId(context);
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
        String deviceId = sp.getString("random_id", "0000000000000000");
        return deviceId;
    }

    private static void storeDeviceId(Context context, long randomId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
            long deviceId = randomId;
            // Round-tripped through a long, so leading zeros are lost: "0042" is saved as "42".
            sp.edit().putString("random_id", String.valueOf(deviceId)).apply();
        }
    }
}
