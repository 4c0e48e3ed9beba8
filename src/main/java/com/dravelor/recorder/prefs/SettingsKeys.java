package com.dravelor.recorder.prefs;

import com.dravelor.recorder.utils.KeyEncoder;

/**
 * Each key is computed once, at class load, by passing a fixed name to KeyEncoder.encode.
 */
public class SettingsKeys {
    public static final String oneDayVip = KeyEncoder.encode("ONE_DAY_VIP");
    public static final String shouldShowHighRateGuide = KeyEncoder.encode("KEY_SHOULD_SHOW_HIGH_RATE_GUIDE");
    public static final String oneTimeVip = KeyEncoder.encode("ONE_TIME_VIP");
}
