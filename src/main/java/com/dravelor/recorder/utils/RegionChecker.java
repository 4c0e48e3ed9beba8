/*
 * A lazily created single instance answers whether the country code from RegionHelper differs from
 * "CN", ignoring case.
 */
package com.dravelor.recorder.utils;

import com.dravelor.recorder.tracker.RegionHelper;

/**
 * Tells whether the user is outside mainland China, from the country RegionHelper gives.
 */
public class RegionChecker {

    private static RegionChecker instance;

    /** Implemented by screens that react to a change of the detected region. */
    public interface RegionListener {
        void onRegionChanged();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RegionChecker getInstance() {
        if (instance == null) {
            instance = new RegionChecker();
        }
        return instance;
    }

    public boolean isOutsideChina() {
        // A null country counts as outside, since equalsIgnoreCase(null) is false.
        return !"CN".equalsIgnoreCase(RegionHelper.getCountry());
    }
}
