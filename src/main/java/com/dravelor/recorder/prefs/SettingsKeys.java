package com.dravelor.recorder.prefs;

import com.dravelor.recorder.util.SystemUtils;

/**
 * Each key is computed once, at class load, by passing a fixed name to SystemUtils.md5.
 */
public class SettingsKeys {
    public static final String oneDayVip = SystemUtils.md5("ONE_DAY_VIP");
    public static final String shouldShowHighRateGuide = SystemUtils.md5("KEY_SHOULD_SHOW_HIGH_RATE_GUIDE");
    public static final String oneTimeVip = SystemUtils.md5("ONE_TIME_VIP");
}
