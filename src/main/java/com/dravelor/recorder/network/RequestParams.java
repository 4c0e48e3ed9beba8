/*
 * Builds the map of app and device attributes sent as request parameters, such as app key, OS
 * version, locale, network type, screen and hardware. The map is filled on the first call and kept
 * in a static field, and every later call returns that same mutable instance unchanged.
 */
package com.dravelor.recorder.network;

import android.content.Context;
import android.os.Build;

import com.dravelor.recorder.utils.DeviceInfo;
import com.dravelor.recorder.startup.SdkManager;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    // Built once and reused for every later request
    private static HashMap<String, String> cachedParams;

    /**
     * After the first call, appContext is ignored and no value is recomputed, so time- or
     * state-dependent entries such as request_id and net_type keep their first-call values.
     */
    public static Map<String, String> buildParams(Context appContext) {
        if (cachedParams != null) {
            return cachedParams;
        }
        cachedParams = new HashMap<>();
        cachedParams.put("pversion", String.valueOf(4));
        // The millisecond time of the first build, so every request that reuses this map carries
        // the same id.
        cachedParams.put("request_id", String.valueOf(System.currentTimeMillis()));
        cachedParams.put("appkey", SdkManager.getInstance().getConfig().getAppKey());
        // HashMap accepts null values, so the key is present with a null value.
        cachedParams.put("channel", null);
        cachedParams.put("ua", DeviceInfo.getUserAgent(appContext));
        cachedParams.put("adv_id", DeviceInfo.getAdvertisingId(appContext));
        cachedParams.put("aid", DeviceInfo.getAndroidId(appContext));
        cachedParams.put("local", DeviceInfo.getLocale(appContext));
        cachedParams.put("lang", DeviceInfo.getLanguage(appContext));
        cachedParams.put("sys_name", Build.VERSION.RELEASE);
        cachedParams.put("sys_code", String.valueOf(Build.VERSION.SDK_INT));
        cachedParams.put("cversion", String.valueOf(DeviceInfo.getVersionCode(appContext)));
        cachedParams.put("cvname", DeviceInfo.getVersionName(appContext));
        cachedParams.put("pkg_name", DeviceInfo.getPackageName(appContext));
        cachedParams.put("sdk_name", "AllInOne");
        cachedParams.put("sdk_code", "3.1.5");
        cachedParams.put("net_type", DeviceInfo.getNetworkType(appContext));
        cachedParams.put("screen_size", DeviceInfo.getScreenSize(appContext));
        cachedParams.put("ram", String.valueOf(DeviceInfo.getRamSize()));
        cachedParams.put("is_tablet", String.valueOf(DeviceInfo.isTablet(appContext)));
        cachedParams.put("operator", DeviceInfo.getOperator(appContext));
        cachedParams.put("rom", DeviceInfo.getRom(appContext));
        cachedParams.put("cpu", String.valueOf(DeviceInfo.getCpuCount()));
        cachedParams.put("mode", DeviceInfo.getMode());
        return cachedParams;
    }

}
