/*
 * Reports whether the active network is a connected Wi-Fi network, using the application context
 * from AppContext.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravelor.recorder.app.AppContext;

public class NetworkUtils {

    /**
     * Whether the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, no ConnectivityManager, or any exception such as a
            // SecurityException without the network-state permission gives false.
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }
}
