package com.dravelor.recorder.adloader;

/**
 * registerAd keys units by getUnitId; AdLoader later overwrites it with the priority entry's id.
 */
public interface AdUnit {
    void setUnitId(String unitId);

    String getUnitId();

    /** The same as getUnitId, under the name AdManager keys its platforms by. */
    default String getKey() {
        return getUnitId();
    }
}
