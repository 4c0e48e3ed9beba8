/*
 * Detects whether the device clock has been moved away from real time, and reports a "changetime"
 * statistics event when it is an hour or more off. start resets the sync state, registers
 * receivers for time, date and connectivity changes, and runs a first check. Later checks run on
 * each time or date change, and on connectivity changes only after a failed sync. When automatic
 * time is on, the clock is accepted. Otherwise a network time is fetched, by reflection from the
 * system NTP service and, on rooted devices, from a server's Date header. Once a network time and
 * its elapsedRealtime are both stored, later checks project that time forward instead of fetching
 * again.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.common.network.monitor.receiver.NetWorkStateReceiver;
import com.dravelor.recorder.R;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.statistics.StatisticsReporter;
import com.dravelor.recorder.tracker.DelayedAction;
import com.dravelor.recorder.tracker.RootDetector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class TimeSyncManager {

    private static String TAG = TimeSyncManager.class.getSimpleName();

    private static TimeSyncManager instance;

    /**
     * 同步网络时间的状态
     */
    private int syncState;
    /**
     * START blocks a second fetch while one is running, and FAILED lets a connectivity change
     * retry.
     */
    private final static int SYNC_STATE_NONE = 0;
    private final static int SYNC_STATE_START = 1;
    private final static int SYNC_STATE_FAILED = 2;
    private final static int SYNC_STATE_SUCCEED = 3;
    /**
     * 网络时间（从网络获取时的准确时间，不是用户手机上的时间）
     */
    private long syncedTime;
    /**
     * 获取网络时间时实际流逝的时间elapsedRealtime
     */
    private long syncElapsedTime;
    /**
     * 备选的网络时间获取站点
     */
    private List<String> serverUrls = new ArrayList<>();

    private TimeChangedReceiver timeChangedReceiver;
    private NetWorkStateReceiver networkReceiver;

    /**
     * Ends true when the clock is trusted or a fetch failed. It ends false when automatic time is
     * off, or when the clock is an hour or more away from network time.
     */
    private boolean autoTimeEnabled = true;

    private TimeSyncManager() {
        // Only the Date header of the response is read, so the app's own server serves.
        serverUrls.add(AppContext.getAppContext().getString(R.string.server_base_url));
    }

    /**
     * Created on first call. The constructor reads a string resource, so
     * AppContext.getAppContext() must already return a context.
     */
    public static TimeSyncManager getInstance() {
        if(instance == null) {
            instance = new TimeSyncManager();
        }
        return instance;
    }

    /**
     * Each call creates and registers two new receivers on the application context.
     */
    public void start() {
        syncState = SYNC_STATE_NONE;
        syncedTime = 0;
        syncElapsedTime = 0;

        timeChangedReceiver = new TimeChangedReceiver();
        timeChangedReceiver.setListener(timeChangeListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        AppContext.getAppContext().registerReceiver(timeChangedReceiver, intentFilter);

        networkReceiver = new NetWorkStateReceiver();
        networkReceiver.setListener(networkListener);
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getAppContext().registerReceiver(networkReceiver, intentFilter1);

        verifyTime();
    }

    private void verifyTime() {
        // With automatic time on, the system clock is trusted and nothing is fetched.
        if(isAutoTimeEnabled()) {
            return;
        }
        syncNetworkTime();
    }

    private boolean isAutoTimeEnabled() {
        // API 17 and later read Settings.Global, and older versions read Settings.System under the
        // same key. A missing setting counts as 0, meaning off.
        final int auto = Build.VERSION.SDK_INT >= 17 ? Settings.Global.getInt(AppContext.getAppContext().getContentResolver(), Settings.Global.AUTO_TIME, 0)
                : Settings.System.getInt(AppContext.getAppContext().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        if (auto == 1) {
            autoTimeEnabled = true;

            syncState = SYNC_STATE_SUCCEED;
            // On rooted devices, the current clock and elapsedRealtime become the stored reference
            // the first time. A later check with automatic time off then measures against them
            // instead of fetching.
            if(RootDetector.isRooted()) {
                //尚未记录时间时，以当前系统时间和流逝时间作为基准
                if ((syncedTime == 0 || syncElapsedTime == 0)) {
                    syncedTime = System.currentTimeMillis();
                    syncElapsedTime = SystemClock.elapsedRealtime();
                }
            }
        } else {
            autoTimeEnabled = false;
        }
        return autoTimeEnabled;
    }

    private void syncNetworkTime() {
        // A fetch already in progress is not started again, and with a stored reference the else
        // branch projects it instead.
        if (syncState != SYNC_STATE_START) {
            if (syncedTime == 0 || syncElapsedTime == 0) {
                syncState = SYNC_STATE_START;

                new DelayedAction(2) {

                    // Negative, so the result <= 0 test below treats "nothing fetched" as failure.
                    final int fallbackTime = -10000;

                    @Override
                    public void run() {
                        //从系统服务获取
                        long result = fallbackTime;
                        try {
                            // android.util.NtpTrustedTime is not in the public SDK and is reached
                            // by reflection. forceRefresh must return true before its cached time
                            // is read.
                            Class<?> ntpTrustedTimeClass = Class.forName("android.util.NtpTrustedTime");
                            Method forceRefresh = ntpTrustedTimeClass.getMethod("forceRefresh");
                            Object ntpTrustedTimeInstance = ntpTrustedTimeClass.getMethod("getInstance", Context.class)
                                    .invoke(ntpTrustedTimeClass, AppContext.getAppContext());
                            boolean success = (Boolean) forceRefresh.invoke(ntpTrustedTimeInstance);
                            if (success) {
                                long ntpTime = (Long) ntpTrustedTimeClass.getMethod("getCachedNtpTime").invoke(ntpTrustedTimeInstance);
                                result = ntpTime;
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            result = fallbackTime;
                        } catch(NoSuchMethodException e) {
                            e.printStackTrace();
                            result = fallbackTime;
                        } catch(IllegalAccessException e) {
                            e.printStackTrace();
                            result = fallbackTime;
                        } catch(InvocationTargetException e) {
                            e.printStackTrace();
                            result = fallbackTime;
                        } catch(Throwable e) {
                        }

                        //系统服务获取失败，做一个兼容
                        if (result <= 0 && RootDetector.isRooted()) {
                            // The HTTP fallback runs only on rooted devices. Servers are tried in
                            // order, a response without a Date header (getDate returns 0) moves on
                            // to the next, and the first usable one also sets the elapsedRealtime
                            // reference.
                            for (String url : serverUrls) {
                                try {
                                    URL url1 = new URL(url);
                                    URLConnection urlConnection = url1.openConnection();
                                    // The timeout is 30 s per server.
                                    urlConnection.setConnectTimeout(30 * 1000);
                                    urlConnection.connect();
                                    long ntpTime = urlConnection.getDate();
                                    if (ntpTime == 0) {
                                        continue;
                                    }
                                    result = ntpTime;
                                    syncElapsedTime = SystemClock.elapsedRealtime();
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Failure clears the elapsed reference and treats the clock as correct.
                        // Because the state becomes FAILED, a later connectivity change retries.
                        if (result <= 0) {
                            syncState = SYNC_STATE_FAILED;
                            syncElapsedTime = 0;
                            //获取失败，暂时认为是正常的吧
                            autoTimeEnabled = true;
                        } else {
                            long currentTime = System.currentTimeMillis();
                            syncedTime = result;

                            // Within an hour either way (3,600,000 ms) the clock passes. Otherwise
                            // the change is reported and autoTimeEnabled becomes false.
                            if (Math.abs(result - currentTime) < 60 * 60 * 1000) {
                                autoTimeEnabled = true;
                            } else {
                                notifyTimeChanged();
                                autoTimeEnabled = false;
                            }

                            syncState = SYNC_STATE_SUCCEED;
                        }

                    }
                }.execute();
            } else {
                // The expected network time is the synced time plus the elapsedRealtime passed
                // since then, which keeps counting whatever the wall clock does. Example: synced
                // 1,000,000 at elapsed 500, now elapsed 10,500, gives 1,010,000. A clock reading
                // 5,000,000 is then 3,990,000 ms off, over an hour, so it is reported.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long wouldNtpTime = syncedTime + (elapsedRealtime - syncElapsedTime);
                long currentTime = System.currentTimeMillis();
                long gap = wouldNtpTime - currentTime;
                if (Math.abs(gap) < 60 * 60 * 1000) {
                    autoTimeEnabled = true;
                } else {
                    notifyTimeChanged();
                    autoTimeEnabled = false;
                }
            }
        }
    }

    /**
     * Any time or date broadcast reruns the full check.
     */
    private TimeChangedReceiver.ChangeListener timeChangeListener = new TimeChangedReceiver.ChangeListener() {
        @Override
        public void onTimeChanged() {
            verifyTime();
        }
    };

    private NetWorkStateReceiver.NetworkChangeListener networkListener = new NetWorkStateReceiver.NetworkChangeListener() {
        @Override
        public void onNetworkChanged() {
            //网络时间获取失败后才会在网络连接情况变化后检查
            if(syncState == SYNC_STATE_FAILED) {
                verifyTime();
            }
        }
    };

    /**
     * Only records the statistics event; the clock and the stored times are left as they are.
     */
    private void notifyTimeChanged() {
        StatisticsReporter.reportFunEvent("changetime");
    }
}
