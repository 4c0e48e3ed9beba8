/*
 * AdUnit that AdRequestLoader registers on each AdLoader under the fixed unit id "fb_sdk"; setting
 * its unit id only logs through that loader and stores nothing.
 */
package com.dravelor.recorder.ads;

import com.dravelor.recorder.adloader.AdLoader;
import com.dravelor.recorder.adloader.AdUnit;

class FbCloseCallback implements AdUnit {
    final AdRequestLoader loader;
    final AdLoader adRequest;

    FbCloseCallback(AdRequestLoader loader, AdLoader adRequest) {
        this.loader = loader;
        this.adRequest = adRequest;
    }

    @Override
    public void setUnitId(String unitId) {
        this.adRequest.onLog("Close default fb_sdk");
    }

    @Override
    public String getUnitId() {
        // The id stays fixed whatever setUnitId received.
        return "fb_sdk";
    }
}
