/*
 * Lazily created singleton that sends a startup report through onNetworkChanged. register picks
 * the listening mechanism by API level, and each call adds another listener.
 */
package com.dravelor.recorder.tracker;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

public class NetworkMonitor {

    long lastChangeTime = 0L;

    private NetworkMonitor() {
    }

    private static class Holder {

        /**
         * The holder class is initialized on the first getInstance call, which gives lazy,
         * thread-safe creation.
         */
        private static NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    /**
     * Returns the singleton instance.
     */
    public static NetworkMonitor getInstance() {
        return Holder.INSTANCE;
    }

    final void onNetworkChanged() {
        EventReporter.reportStartup();
    }

    public void register(Context context) {
        // From Lollipop on, a callback for a default network request is used; older versions
        // listen for the connectivity broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerNetworkCallback(request, new NetworkCallback(this));
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(new NetworkReceiver(this), filter);
        }
    }
}
