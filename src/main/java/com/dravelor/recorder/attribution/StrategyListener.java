/*
 * Receives the outcome of a strategy request for a set of types and sends one "strategy"
 * statistics event per type. On success the JSON and a SparseBooleanArray go to
 * StrategyManager.applyStrategies, and each type's flag is read back from that array; on failure
 * the error detail is reported for every type.
 */
package com.dravelor.recorder.attribution;

import android.util.SparseBooleanArray;

import com.veltelin.sdk.ErrorCode;
import com.veltelin.sdk.StrategyCallback;
import com.dravelor.recorder.logging.GatedLogger;
import com.dravelor.recorder.logging.LogHelper;
import com.dravelor.recorder.startup.SdkManager.TestConfig;
import com.umeng.statistics.StatisticsUtils;

import org.json.JSONObject;

class StrategyListener implements StrategyCallback {
    final StrategyManager manager;

    final int[] types;

    StrategyListener(StrategyManager manager, int[] types) {
        this.manager = manager;
        this.types = types;
    }

    @Override
    public void onSuccess(JSONObject json) {
        GatedLogger.v(StrategyManager.TAG, json != null ? json.toString() : "json is null...");
        if (TestConfig.isDebugMode()) {
            LogHelper.v(StrategyManager.TAG, "strategy:" + (json != null ? json.toString() : "json is null..."));
        }

        // Types never set in oks read as false, so a null JSON reports each type as failed, such
        // as "3_ok_false" for type 3.
        SparseBooleanArray oks = new SparseBooleanArray(types.length);

        if (json != null) {
            manager.applyStrategies(json, oks);
        }

        for (int type : types) {
            StatisticsUtils.statisics(
                    "fun", "strategy", new String[] {"state", type + "_ok_" + oks.get(type)});
        }
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
        GatedLogger.v(StrategyManager.TAG, errorCode.getDetail());
        for (int type : types) {
            StatisticsUtils.statisics(
                    "fun",
                    "strategy",
                    new String[] {"state", type + "_error", "error", errorCode.getDetail()});
        }
    }
}
