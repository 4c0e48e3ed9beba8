/*
 * Runnable that StrategyRequest posts to the main thread to deliver the parsed response body to
 * the request's configured callback.
 */
package com.veltelin.sdk;

import org.json.JSONObject;

class SuccessNotifier implements Runnable {

    final StrategyRequest request;
    final JSONObject data;

    SuccessNotifier(StrategyRequest request, JSONObject data) {
        this.request = request;
        this.data = data;
    }

    @Override
    public void run() {
        request.config.getCallback().onSuccess(data);
    }

}
