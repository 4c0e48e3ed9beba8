package com.veltelin.sdk;

import org.json.JSONObject;

/**
 * Receives the outcome of a fetch, on the main thread when start was called there.
 */
public interface StrategyCallback {

    /**
     * Success
     *
     * @param rc rc
     */
    void onSuccess(JSONObject rc);

    /**
     * Failure
     *
     * @param i errCode
     */
    void onFailure(ErrorCode i);

}
