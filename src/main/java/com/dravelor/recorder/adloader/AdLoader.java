/*
 * Walks a placement's priority list to pick a registered ad unit, gives it the entry's unit id,
 * and relays the unit's results to an AdLoadListener. startLoading takes an iterator from
 * AdPriorityManager and loadNext advances it. Any entry that cannot be used appends a message to
 * failureLog and moves on, so a run ends either with a unit set up or with onAllFailed. setData
 * stores the loaded ad. onFinished forwards completion to that ad and clears the iterator and
 * registrations, so units must be registered again before another run.
 */
package com.dravelor.recorder.adloader;

import android.content.Context;
import android.text.TextUtils;

import com.dravelor.recorder.ads.AdPriorityManager;

import java.util.HashMap;
import java.util.Iterator;

public class AdLoader implements AdLoadable, AdCompleteListener {
    private String placement;
    private Context context;
    /**
     * Keyed by each unit's id at registration time but looked up in loadNext by the priority
     * entry's ad name, so those two strings must match for a unit to be found.
     */
    private HashMap<String, AdUnit> registeredAds = new HashMap<>();
    /**
     * Messages each followed by '|', e.g. 'x no register|ad name is null|'; the whole string goes
     * to onAllFailed.
     */
    private StringBuilder failureLog = new StringBuilder();
    /**
     * The ad stored by setData; returned by getLoadedAd and told onFinished at most once.
     */
    private AdCompleteListener listener;
    private Iterator<AdPriorityManager.PriorityItem> priorityIterator;
    private AdLoadListener adListener;

    /**
     * Set to 3 when an ad is stored and to 2 when the priority list runs out.
     */
    private int state;

    public AdLoader() {
        state = 0;
    }

    public AdLoader(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        // Keeps the application context of the one given, after rejecting null.
        this.context = context.getApplicationContext();
        this.placement = placement;
    }

    /**
     * Starts a fresh run with a new failure log and iterator; units should already be registered,
     * since the first lookup happens at once.
     */
    public void startLoading() {
        failureLog = new StringBuilder();
        priorityIterator = AdPriorityManager.getInstance().iteratorFor(placement);
        loadNext();
    }

    @Override
    public void setData(Object data) {
        // The object must be an AdCompleteListener, otherwise the cast throws ClassCastException.
        setLoadedAd((AdCompleteListener) data);
    }

    @Override
    public void onFinished() {
        if (listener != null) {
            // The field is cleared before the call, so a nested onFinished reaching this loader
            // does not forward a second time.
            AdCompleteListener temp = listener;
            listener = null;
            temp.onFinished();
        }
        adListener = null;
        priorityIterator = null;
        // With registrations dropped, a later startLoading finds no units until registerAd or
        // registerAds is called again.
        registeredAds.clear();
    }

    public void release() {
        onFinished();
    }

    @Override
    public void onLoaded() {
        if (adListener != null) {
            adListener.onAdReady(this);
        }
    }

    @Override
    public void onFailed() {
        if (adListener != null) {
            adListener.onAdFailed(this);
        }
    }

    @Override
    public void onLog(String message) {
        // A logged message counts as a failure of the current entry: it is recorded and the next
        // entry is tried.
        logFailure(message);
    }

    public Object getLoadedAd() {
        return listener;
    }

    public AdLoader registerAd(AdUnit unit) {
        // Unlike registerAds, a null unit here throws NullPointerException; a unit whose id is
        // already present replaces the earlier one.
        registeredAds.put(unit.getUnitId(), unit);
        return this;
    }

    public AdLoader registerAds(AdUnit[] units) {
        if (units != null && units.length > 0) {
            for (int i = 0; i < units.length; i++) {
                AdUnit unit = units[i];
                // Null array entries are skipped.
                if (unit != null) {
                    registeredAds.put(unit.getUnitId(), unit);
                }
            }
        }
        return this;
    }

    private void setLoadedAd(AdCompleteListener unit) {
        this.listener = unit;
        state = 3;
        if (adListener != null) {
            adListener.onAdStarted(this);
        }
    }

    public void setAdListener(AdLoadListener listener) {
        this.adListener = listener;
    }

    private void logFailure(String message) {
        failureLog.append(message).append("|");
        loadNext();
    }

    /**
     * Each unusable entry calls logFailure, which calls back here, so bad entries are skipped
     * recursively until a unit is found or the iterator ends; synchronized is reentrant, so the
     * nested call does not block.
     */
    private synchronized void loadNext() {
        if (priorityIterator != null && priorityIterator.hasNext()) {
            AdPriorityManager.PriorityItem item = priorityIterator.next();
            if (item == null) {
                logFailure("ad priority is null");
            } else {
                String name = item.getAdName();
                if (!TextUtils.isEmpty(name)) {
                    String unitId = item.getUnitId();
                    if (!TextUtils.isEmpty(unitId)) {
                        AdUnit unit = registeredAds.get(name);
                        if (unit != null) {
                            // No further entry is taken after this until onLog or a new
                            // startLoading calls loadNext again.
                            unit.setUnitId(unitId);
                        } else {
                            logFailure(name + " no register");
                        }
                    } else {
                        logFailure(name + " unid id is null");
                    }
                } else {
                    logFailure("ad name is null");
                }
            }
        } else {
            // Reached when there is no iterator (startLoading not called, or onFinished already
            // ran) or every entry has been used.
            state = 2;
            if (adListener != null) {
                adListener.onAllFailed(this, failureLog.toString());
            }
        }
    }

}
