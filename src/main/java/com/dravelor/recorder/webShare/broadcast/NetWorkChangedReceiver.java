/*
 * Broadcast receiver that passes Wi-Fi network state changes to registered listeners. It handles
 * only NETWORK_STATE_CHANGED_ACTION intents, and their NetworkInfo extra picks the call: CONNECTED
 * invokes onConnected on every listener in the order they were added, while any other state, such
 * as connecting or disconnected, invokes onDisconnected. Intents with other actions or without the
 * extra are ignored.
 */
package com.dravelor.recorder.webShare.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class NetWorkChangedReceiver extends BroadcastReceiver {

    private List<ConnectionListener> listeners = new ArrayList<>();

    /**
     * Null is ignored; a listener added twice is stored twice and then notified twice.
     */
    public void addListener(ConnectionListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * List.remove drops only the first matching entry.
     */
    public void removeListener(ConnectionListener listener) {
        if(listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        // NetworkInfo: 描述的是对应网络（移动数据，WIFI, ...）的状态
        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(parcelable != null) {
                NetworkInfo networkInfo = (NetworkInfo) parcelable;
                boolean connected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                if(connected) {
                    if(!listeners.isEmpty()) {
                        for (ConnectionListener listener : listeners) {
                            listener.onConnected();
                        }
                    }
                } else {
                    if(!listeners.isEmpty()) {
                        for (ConnectionListener listener : listeners) {
                            listener.onDisconnected();
                        }
                    }
                }
            }
        }
    }

    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }
}
