/*
 * Runnable that StrategyRequest posts to the main thread to hand an ErrorCode to the request's
 * configured callback.
 */
package com.veltelin.sdk;

class FailureNotifier implements Runnable {

    final StrategyRequest request;
    final ErrorCode error;

    FailureNotifier(StrategyRequest request, ErrorCode error) {
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        request.config.getCallback().onFailure(error);
    }

}
