package com.dravelor.recorder.stats;

import com.dravelor.recorder.statistics.StatisticsReporter;

/**
 * The statistics calls under the names the edit-success screen uses; each passes on to
 * StatisticsReporter.
 */
public class StatsReporter {

    public static void reportVideoEdit(String event, String counterName, String subCounterName) {
        StatisticsReporter.reportVideoEdit(event, counterName, subCounterName);
    }

    public static void reportGrowing(String key, String... str) {
        StatisticsReporter.reportGrowing(key, str);
    }
}
