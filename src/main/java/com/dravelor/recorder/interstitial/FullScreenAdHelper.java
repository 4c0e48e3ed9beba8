/*
 * Shows a full-screen ad when a page exits, using a FullScreenAdManager with a fixed unit id, a
 * cap of 100 shows per day and a two-minute gap. Loads only while the daily cap allows. When no ad
 * is shown, it runs the callback at once so the exit flow always goes on.
 */
package com.dravelor.recorder.interstitial;

import android.app.Activity;

import com.dravelor.recorder.tracker.DelayedAction;

/**
 * 全屏广告显示控制帮助类
 */
public class FullScreenAdHelper {

    private final FullScreenAdManager manager;
    private final String adUnitId = "10268_00002";

    public FullScreenAdHelper(String adPosition) {
        manager = new FullScreenAdManager(adPosition, adUnitId, -1);
        manager.setMaxShowCount(100);
        manager.setMinIntervalMinutes(2);
    }

    public void load(Activity activity) {
        if (manager.canShow()) {
            manager.load(activity);
        }
    }

    public boolean show(DelayedAction callback) {
        boolean show = manager.show(callback, "page_exit");
        // Without this, a refused show would leave the caller waiting for a callback that only the
        // ad's close event would run.
        if (!show) {
            if (callback != null) {
                callback.run();
            }
        }

        return show;
    }

    public void release() {
        manager.resetLoading();
    }
}
