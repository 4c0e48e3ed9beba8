/*
 * Builds the POST parameter map for one strategy request from the StrategyConfig, package and
 * device info, and the install facts that InstallTracker.init stored in common preferences.
 * StrategyRequest hands it to HttpUtil as its ParamsSource.
 */
package com.veltelin.sdk;

import android.content.Context;

import com.veltelin.http.ParamsSource;
import com.dravelor.recorder.util.PrefStrategy;
import com.dravelor.recorder.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParams implements ParamsSource {

    private Context context;
    private StrategyConfig config;

    public RequestParams(Context context, StrategyConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        int versionCode = SystemUtils.getVersionCode(context);
        map.put("z", 0);
        map.put("pkg", SystemUtils.getPackageName(context));
        map.put("xd", config.joinValues());
        map.put("appkey", config.getAppKey());
        map.put("cv", versionCode);
        map.put("loc", SystemUtils.getCountryCode(context));
        map.put("ut", config.getSource());
        map.put("e", config.getPriority());
        long installtime = PrefStrategy.getCommonPreferences(context).getLong("sp_key_install_time", 0L);
        long degree = 0;
        if (installtime > 0) {
            degree = System.currentTimeMillis() - installtime;
        }
        // days since install, rounded up
        int n = (int) (degree / 86400000L) + (degree % 86400000L > 0 ? 1 : 0);
        map.put("d", n);
        // Read from the key that init fills only once; for example, stored 5 with current 6 sends
        // u=1, while stored 0 or equal versions send 2.
        int oldver = PrefStrategy.getCommonPreferences(context).getInt("sp_key_app_previous_version", 0);
        // 1 if the app was updated since the first recorded version, else 2
        map.put("u", (oldver > 0 && versionCode > oldver) ? 1 : 2);
        map.put("aid", SystemUtils.getAndroidId(context));
        map.put("st", config.isReady() ? 1 : 0);
        map.put("pv", 1);
        return map;
    }

}
