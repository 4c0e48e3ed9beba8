/*
 * Default AdLoadable that setUnitId installs when none was given, forwarding to the owner's
 * current eventListener with parentAd as source: a fill becomes onAdStarted, an error message
 * becomes onAllFailed, and impression and click callbacks are ignored.
 */
package com.dravelor.recorder.thirdparty;

import com.dravelor.recorder.adloader.AdLoadable;

class ListenerAdapter implements AdLoadable {
    final AbstractThirdParty owner;

    ListenerAdapter(AbstractThirdParty owner) {
        this.owner = owner;
    }

    @Override
    public void setData(Object data) {
        if (owner.eventListener != null) {
            owner.eventListener.onAdStarted(owner.parentAd);
        }
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onLog(String log) {
        if (owner.eventListener != null) {
            owner.eventListener.onAllFailed(owner.parentAd, log);
        }
    }

    @Override
    public void onFailed() {

    }
}
