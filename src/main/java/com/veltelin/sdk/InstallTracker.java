/*
 * Process-wide entry point that records first-install facts and starts strategy fetches.
 * getInstance builds a single instance on the application context. init should run first, because
 * it starts TaskExecutor and stores the channel that StrategyRequest later passes to HttpUtil.
 * Install time and the first seen version code are written to common preferences only when absent,
 * and RequestParams turns them into days since install and an updated flag. The UTM and referrer
 * getters read the values that StrategyReceiver stores.
 */
package com.veltelin.sdk;

import android.content.Context;

import com.dravelor.recorder.task.TaskExecutor;
import com.dravelor.recorder.util.PrefStrategy;
import com.dravelor.recorder.util.SystemUtils;

public class InstallTracker {

    private Context appContext;

    private String channel;

    private boolean started;//是否初始化

    /**
     * Static mirror of started, so isInitialized can answer without an instance.
     */
    private static boolean initialized = false;

    private static InstallTracker instance;

    private InstallTracker(Context context) {
        appContext = context;
    }

    /**
     * 初始化
     */
    public synchronized void init(String channel) {
        // Guarded by started, so repeated calls keep the first channel and do not run setup again.
        if (!started) {
            started = true;
            initialized = true;
            this.channel = channel;
            TaskExecutor.init();
            /* 如果没记录过首次安装时间，现在记录一下 */
            if (PrefStrategy.getCommonPreferences(appContext).getLong("sp_key_install_time", 0L) < 1) {
                PrefStrategy.saveCommonLong(appContext, "sp_key_install_time", System.currentTimeMillis());
            }
            /* 如果没记录过上一个版本号，现在记录一下 */
            if (PrefStrategy.getCommonPreferences(appContext).getInt("sp_key_app_previous_version", 0) < 1) {
                // Written only when no version is recorded yet, so this key keeps the first
                // version seen rather than the one before an update; for example, a first run on
                // version 5 keeps 5 even after upgrading to 6.
                int versionCode = SystemUtils.getVersionCode(appContext);
                PrefStrategy.saveCommonInt(appContext, "sp_key_app_previous_version", versionCode);
            }
        }
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 拉取策略信息
     * @param config    StrategyConfig
     */
    public void fetchStrategy(StrategyConfig config) {
        // The source is set before the request is built, because the StrategyRequest constructor
        // derives its cache key from it; it is the value from setUtmSource, or "" if that was
        // never called.
        StrategyRequest req = new StrategyRequest(appContext, config.setSource(PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_utm_source", "")));
        req.start();
    }

    /**
     * 设置来源
     *
     * @param refer 来源
     */
    public void setUtmSource(String refer) {
        PrefStrategy.saveCommonString(appContext, "sp_key_install_utm_source", refer);
    }

    public String getUtmSourceReceiver() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_utm_source_receiver", "");
    }


    public String getUtmMediumReceiver() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_utm_medium_receiver", "");
    }


    public String getUtmTermReceiver() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_utm_term_receiver", "");
    }


    public String getUtmContentReceiver() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_utm_content_receiver", "");
    }


    public String getUtmCampaignReceiver() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_utm_campaign_receiver", "");
    }


    public String getGclid() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_gclid_receiver", "");
    }

    public String getReferrer() {
        return PrefStrategy.getCommonPreferences(appContext).getString("sp_key_install_referrer", "");
    }



    public static InstallTracker getInstance(final Context context) {
        if (context == null){
            throw new RuntimeException("Context is null");
        }
        if (instance != null) {
            return instance;
        }
        // The second null test inside the lock stops two racing callers from creating two
        // instances; only the application context is kept.
        synchronized (InstallTracker.class) {
            if (instance != null) {
                return instance;
            }
            instance = new InstallTracker(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }


}
