package com.dravelor.recorder.tracker;

/**
 * Forwards country updates to the registered {@link RegionHelper.Listener}s.
 */
final class CallbackHub implements TrackerProvider.Callback {

    @Override
    public void onUpdated() {
        for (RegionHelper.Listener listener : RegionHelper.listeners) {
            listener.onChanged();
        }
    }

    /**
     * Failures are not forwarded; listeners hear only about successful updates.
     */
    @Override
    public void onFailed() {
    }
}
