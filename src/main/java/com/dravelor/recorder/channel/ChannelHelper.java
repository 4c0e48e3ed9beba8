/*
 * Static lookups for the install channel and device ids. getChannel prefers SdkManager's test
 * channel, then the AppConfig channel name, then an empty string. The country and Android id
 * getters forward to SystemUtils.
 */
package com.dravelor.recorder.channel;

import android.content.Context;
import android.text.TextUtils;

import com.dravelor.recorder.startup.AppConfig;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.util.SystemUtils;

import java.security.SecureRandom;

/**
 * Install channel of the app and the random numeric device id.
 */
public class ChannelHelper {

    /**
     * The QA test channel when one is set, else the channel name the app was set up with. Empty
     * before SdkManager.setup has run.
     */
    public static String getChannel(Context context) {
        String testChannel = SdkManager.TestConfig.getTestChannel();
        if (!TextUtils.isEmpty(testChannel)) {
            return testChannel;
        }
        // Any RuntimeException from SdkManager, not only a missing setup, gives the empty string.
        try {
            AppConfig config = SdkManager.getInstance().getConfig();
            if (config != null && config.getChannelName() != null) {
                return config.getChannelName();
            }
        } catch (RuntimeException e) {
            // not set up yet
        }
        return "";
    }

    /** The same as getChannel. */
    public static String getChannelId(Context context) {
        return getChannel(context);
    }

    /** The device's country code (SystemUtils.getCountryCode). */
    public static String getCountryCode(Context context) {
        return SystemUtils.getCountryCode(context);
    }

    public static String getDeviceCountry(Context context) {
        return SystemUtils.getCountryCode(context);
    }

    public static String getAndroidId(Context context) {
        return SystemUtils.getAndroidId(context);
    }

    /**
     * A new random id of 16 decimal digits, with no leading zero so it survives a round trip
     * through a long.
     */
    public static String getRandomId(Context context) {
        // nextDouble is in [0, 1), so the sum runs from 1000000000000000 up to just below 10^16
        // and always has 16 digits. Each call makes a new value, so a caller that needs a lasting
        // id must keep it.
        long value = 1000000000000000L + (long) (new SecureRandom().nextDouble() * 8999999999999999L);
        return String.valueOf(value);
    }
}
