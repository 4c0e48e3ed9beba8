/*
 * Main-thread step of destroy: gives the subclass the ad object captured before destroy cleared
 * the field, catching any Exception so a teardown failure is only logged, in debug mode.
 */
package com.dravelor.recorder.thirdparty;

import com.dravelor.recorder.logging.LogHelper;

class DestroyTask implements Runnable {
    final AbstractThirdParty owner;
    final Object ad;

    DestroyTask(AbstractThirdParty owner, Object ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            owner.destroyAd(ad);
        } catch (Exception e) {
            if (owner.debug) {
                LogHelper.error("AbstractThirdParty", "destory error: " + e.toString());
            }
        }
    }
}
