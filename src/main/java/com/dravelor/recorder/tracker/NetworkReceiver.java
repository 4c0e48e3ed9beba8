/*
 * Reacts only to broadcasts that leave an active, connected network. Disconnects are ignored, and
 * a connect stamps lastChangeTime before onNetworkChanged is called.
 */
package com.dravelor.recorder.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the NetworkMonitor when the device gets connected (below API 21). The sticky broadcast
 * delivered at registration is the current state, not a change, and is skipped.
 */
final class NetworkReceiver extends BroadcastReceiver {

    final NetworkMonitor owner;

    NetworkReceiver(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives null info, which counts as not connected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            owner.lastChangeTime = System.currentTimeMillis();
            owner.onNetworkChanged();
        }
    }
}
