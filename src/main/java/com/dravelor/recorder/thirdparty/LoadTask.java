/*
 * Main-thread body of a load started by setUnitId: logs and reports the request, then lets the
 * subclass start it; any Exception thrown becomes onLoadError with the exception's text.
 */
package com.dravelor.recorder.thirdparty;

import com.dravelor.recorder.logging.LogHelper;

class LoadTask implements Runnable {
    final AbstractThirdParty owner;

    LoadTask(AbstractThirdParty owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.doRequest();
            owner.onShow();
        } catch (Exception e) {
            owner.onLoadError(e.toString());

            if (owner.debug) {
                LogHelper.error("AbstractThirdParty", "load error: " + e.toString());
            }

        }
    }
}
