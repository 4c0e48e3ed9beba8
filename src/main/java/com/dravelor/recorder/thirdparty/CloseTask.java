/*
 * Main-thread step of unregisterView: lets the subclass unregister the ad object captured at call
 * time, then closes the unit.
 */
package com.dravelor.recorder.thirdparty;

class CloseTask implements Runnable {
    final AbstractThirdParty owner;
    final Object ad;

    CloseTask(AbstractThirdParty owner, Object ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        owner.unregisterViewInternal(ad);
        owner.close();
    }
}
