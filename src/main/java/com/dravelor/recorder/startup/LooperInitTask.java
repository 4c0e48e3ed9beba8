/*
 * One-time initialization of SdkManager test flags, run under the SdkManager class lock. It
 * prepares a Looper on the current thread if there is none, loads the test config through
 * AppContext, and stores the result in a one-element array.
 */
package com.dravelor.recorder.startup;

import android.os.Looper;

import com.dravelor.recorder.app.AppContext;

final class LooperInitTask implements Runnable {
    @Override
    public void run() {
        synchronized (SdkManager.class) {
            // A null array means the flags are not loaded yet. Checking under the lock keeps
            // concurrent runs from loading twice.
            if (SdkManager.TestConfig.debugFlags == null) {
                if (Looper.myLooper() == null) {
                    try {
                        Looper.prepare();
                    } catch (Exception e) {
                        // Returns with the flags still null, so a later run tries again.
                        return;
                    }
                }
                boolean debugMode = SdkManager.TestConfig.loadTestConfig(AppContext.getAppContext());
                SdkManager.TestConfig.debugFlags = new boolean[1];
                SdkManager.TestConfig.debugFlags[0] = debugMode;
            }
        }
    }
}
