/*
 * Passes system time and date broadcasts to the single listener set through setListener.
 * TimeSyncManager registers this receiver and supplies the listener.
 */
package com.dravelor.recorder.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class TimeChangedReceiver extends BroadcastReceiver {

    public interface ChangeListener {
        void onTimeChanged();
    }

    ChangeListener listener = null;

    @Override public void onReceive(Context context, Intent intent) {
        // VdsAgent receives every broadcast first, before the null checks.
        VdsAgent.onBroadcastReceiver(this, context, intent);
        // A null intent or a missing listener makes the broadcast a no-op.
        if(intent == null || listener == null) {
            return;
        }
        listener.onTimeChanged();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
