package com.dravelor.recorder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.Umeng.PretendActiveManager;
import com.dravelor.recorder.Umeng.PushManager;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.attribution.BuyUserManager;
import com.dravelor.recorder.network.HttpClient;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.startup.AppConfig;
import com.dravelor.recorder.notification.NotificationHelper;
import com.dravelor.recorder.startup.SdkManager;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.util.SystemUtils;
import com.dravelor.recorder.utils.NetworkVpnMonitor;
import com.dravelor.recorder.utils.TimeSyncManager;
import com.ox.component.service.ScheduleJobService;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the context for the rest of the app and runs the start-up in order.
 * Server addresses come from R.string.server_base_url (res/values/config.xml), which points at
 * this machine.
 */
public class RecordApplication extends Application implements BuyUserManager.BuyUserListener {

    private static RecordApplication instance;

    private final List<BuyUserManager.BuyUserListener> statsListeners = new ArrayList<>();

    private int processType;

    public static RecordApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        processType = SystemUtils.isMainProcess(this) ? 0 : 1;
        AppContext.init(this);
        String server = getString(R.string.server_base_url);
        AppConfig config = new AppConfig.Builder()
                .setEnabled(true)
                .setAppKey(getString(R.string.stats_app_key))
                .setChannel(getString(R.string.attribution_dev_key))
                .setChannelName("gp")
                .setModelName(server + "/strategy")
                .setManufacturer(server + "/priority")
                .setRegion(server + "/event")
                .build();
        SdkManager.setup(this, config, this);
        AppSettings.checkAppFirstStart();
        if (processType == 0) {
            PushManager.initStatistics(this, 0);
            PushManager.initPush(this);
            TimeSyncManager.getInstance().start();
            NetworkVpnMonitor.getInstance().registerReceiver();
            PretendActiveManager.getInstance().register();
            ScheduleJobService.addJob(new StatisticsReporter.DailyReportJob());
            ScheduleJobService.addJob(new NotificationHelper.OpenAppNotificationJob());
        }
    }

    /** 0 in the main process, 1 in another one. */
    public int getProcessType() {
        return processType;
    }

    public void initNetwork() {
        HttpClient.getInstance().init(this);
    }

    public void addStatsListener(BuyUserManager.BuyUserListener listener) {
        if (!statsListeners.contains(listener)) {
            statsListeners.add(listener);
        }
    }

    public void removeStatsListener(BuyUserManager.BuyUserListener listener) {
        statsListeners.remove(listener);
    }

    @Override
    public void onBuyUserChanged(String source, int userType) {
        for (BuyUserManager.BuyUserListener listener : new ArrayList<>(statsListeners)) {
            listener.onBuyUserChanged(source, userType);
        }
    }

    public static void backToLauncher() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(home);
    }
}
