/*
 * Stamps the owner's lastChangeTime before calling onNetworkChanged, so the monitor sees the new
 * time when it reacts. Losing a network triggers nothing.
 */
package com.dravelor.recorder.tracker;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Tells the NetworkMonitor when a network becomes available (API 21 and above).
 */
@TargetApi(21)
final class NetworkCallback extends ConnectivityManager.NetworkCallback {

    final NetworkMonitor owner;

    NetworkCallback(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        owner.lastChangeTime = System.currentTimeMillis();
        owner.onNetworkChanged();
    }
}
