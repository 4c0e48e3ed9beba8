package com.dravelor.recorder.attribution;

import java.util.Map;

class AttributionMapRunnable implements Runnable {
    final AttributionListener listener;
    final Map map;

    AttributionMapRunnable(AttributionListener listener, Map map) {
        this.listener = listener;
        this.map = map;
    }

    @Override
    public void run() {
        // Exceptions stop here, so a failed forward does not propagate into the pool thread.
        try {
            AppsFlyerTracker.access$1600(map);
        } catch (Exception e) {
        }
    }
}
