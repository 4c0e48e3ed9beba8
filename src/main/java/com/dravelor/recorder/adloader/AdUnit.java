package com.dravelor.recorder.adloader;

/**
 * registerAd keys units by getUnitId; AdLoader later overwrites it with the priority entry's id.
 */
public interface AdUnit {
    void setUnitId(String unitId);

    String getUnitId();
}
