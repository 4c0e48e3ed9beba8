package com.dravelor.recorder.tracker;

import com.common.network.monitor.receiver.NetWorkStateReceiver;

class NetworkRetry implements NetWorkStateReceiver.NetworkChangeListener {

    final TrackerProvider owner;

    /**
     * Instantiates a new NetworkRetry.
     *
     * @param owner the owner
     */
    NetworkRetry(TrackerProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onNetworkChanged() {
        // Network recover, recheck
        owner.new RetryTask(10000L, 3).start();
    }


}
