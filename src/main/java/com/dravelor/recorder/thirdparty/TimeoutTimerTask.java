/*
 * Runs on the owner's Timer thread after timeoutMillis: starts a TimeoutTask to deliver onTimeout,
 * then cancels and drops the owner's timer.
 */
package com.dravelor.recorder.thirdparty;

import java.util.TimerTask;

class TimeoutTimerTask extends TimerTask {
    final AbstractThirdParty owner;

    TimeoutTimerTask(AbstractThirdParty owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TimeoutTask action = new TimeoutTask(this, 1);
        action.start();
        owner.cancelTimeout();
    }

}
