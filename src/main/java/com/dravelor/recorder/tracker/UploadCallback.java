/*
 * Decides whether a posted payload was accepted and, if not, appends it to EventReporter's stored
 * queue for its path.
 */
package com.dravelor.recorder.tracker;

import android.text.TextUtils;

import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.startup.SdkManager;
import com.sdknet.http.HttpUtil;

import org.json.JSONObject;

/**
 * Upload result callback.
 */
final class UploadCallback implements HttpUtil.ResponseListener {

    final String data;

    final String path;

    /**
     * Instantiates a new UploadCallback.
     *
     * @param p the path
     * @param d the data
     */
    UploadCallback(String p, String d) {
        path = p;
        data = d;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        // Only a JSON body with "success" set to true counts as accepted. An empty body,
        // unparsable JSON or a missing key counts as rejected, even though the HTTP request itself
        // succeeded.
        boolean success = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                success = json.optBoolean("success");
            } catch (Exception e) {
                success = false;
            }
        }
        if (!success) {
            // remote error, save data to local.
            if (TextUtils.equals(path, EventReporter.PATH_INSTALL_NEW)) {
                EventReporter.appendCareQi(data);
            } else if (TextUtils.equals(path, EventReporter.PATH_SUB)) {
                EventReporter.appendCareQs(data);
            }
        }
        if (SdkManager.TestConfig.isDebugMode()) {
            LogHelper.error("sub", "suc:" + response);
        }
    }

    @Override
    public void onFailure(final int statusCode, Throwable t) {
        // network error, save data to local.
        if (TextUtils.equals(path, EventReporter.PATH_INSTALL_NEW)) {
            EventReporter.appendCareQi(data);
        } else if (TextUtils.equals(path, EventReporter.PATH_SUB)) {
            EventReporter.appendCareQs(data);
        }
        if (SdkManager.TestConfig.isDebugMode()) {
            LogHelper.error("sub", "er");
        }
    }
}
