/*
 * DelayedAction that TimeoutTimerTask creates with action 1; when run it calls onTimeout on the ad
 * unit behind that timer task.
 */
package com.dravelor.recorder.thirdparty;

import com.dravelor.recorder.tracker.DelayedAction;

class TimeoutTask extends DelayedAction {
    final TimeoutTimerTask owner;

    TimeoutTask(TimeoutTimerTask owner, int action) {
        super(action);
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.onTimeout();
    }
}
