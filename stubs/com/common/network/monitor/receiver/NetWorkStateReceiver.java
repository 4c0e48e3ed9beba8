// Stand-in for the maker's network monitor receiver (not served by any registry; the code names it
// under com.common.network.monitor.receiver, com.network.state.monitor.receiver and
// com.sdkcore.network.state.receiver, and this one class serves all of them). Registered for
// ConnectivityManager.CONNECTIVITY_ACTION, it tells its listener of every connectivity change; the
// sticky broadcast delivered at registration is the current state, not a change, and is skipped.
package com.common.network.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetWorkStateReceiver extends BroadcastReceiver {

    private NetworkChangeListener listener;

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (isInitialStickyBroadcast()) {
            return;
        }
        NetworkChangeListener current = listener;
        if (current != null) {
            current.onNetworkChanged();
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }
}
