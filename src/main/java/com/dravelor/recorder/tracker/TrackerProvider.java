/*
 * The country is kept in SettingsStore under one key; getCountry reads it and update writes it.
 * start() registers a connectivity receiver once and runs a RetryTask on the worker thread of
 * DelayedAction. That task calls update and reports to the callbacks, so callbacks run on that
 * thread.
 */
package com.dravelor.recorder.tracker;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.network.monitor.receiver.NetWorkStateReceiver;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.SettingsStore;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the "remote" country: the country of the mobile network the device is registered on,
 * stored so it is known offline too. start() reads it and reads it again whenever the network
 * changes; callbacks hear of each successful or failed update.
 */
public class TrackerProvider {

    private static final String KEY_COUNTRY = "tracker_remote_country";

    private static TrackerProvider instance;

    /**
     * The list is copy-on-write, so the worker thread can walk it while other threads add
     * callbacks.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private NetWorkStateReceiver receiver;

    public interface Callback {
        void onUpdated();

        void onFailed();
    }

    public static synchronized TrackerProvider getInstance() {
        if (instance == null) {
            instance = new TrackerProvider();
        }
        return instance;
    }

    public void addCallback(Callback callback) {
        // Null and callbacks already added are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** The stored country, upper case, or "" when none is known yet. */
    public String getCountry() {
        Context context = AppContext.getAppContext();
        // Without an app context nothing is read, and "" is returned.
        if (context == null) {
            return "";
        }
        return SettingsStore.getInstance().getString(KEY_COUNTRY, "");
    }

    /** Reads the country now and again after each network change. */
    public synchronized void start() {
        Context context = AppContext.getAppContext();
        // The receiver is registered at most once, however often start is called, but each call
        // starts a new read.
        if (receiver == null && context != null) {
            receiver = new NetWorkStateReceiver();
            receiver.setListener(new NetworkRetry(this));
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // A delay of 0 runs the read as soon as the worker thread is free.
        new RetryTask(0L, 3).start();
    }

    final boolean update() {
        Context context = AppContext.getAppContext();
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
            }
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        // Locale.ENGLISH keeps the result the same on every device language: "in" becomes "IN"
        // rather than taking a Turkish dotted capital I.
        country = country.toUpperCase(Locale.ENGLISH);
        // The store is written only when the value has changed, and an unchanged read still counts
        // as success.
        if (!country.equals(getCountry())) {
            SettingsStore.getInstance().put(KEY_COUNTRY, country);
        }
        return true;
    }

    /**
     * Reads the country on the worker thread; a failed read is tried again after the delay while
     * retries remain, then the callbacks hear of the failure.
     */
    class RetryTask extends DelayedAction {

        RetryTask(long delayMs, int retries) {
            super(delayMs, retries);
        }

        @Override
        public void run() {
            if (update()) {
                for (Callback callback : callbacks) {
                    callback.onUpdated();
                }
            } else if (getDelay() <= 0 || !retry()) {
                for (Callback callback : callbacks) {
                    callback.onFailed();
                }
            }
        }
    }
}
