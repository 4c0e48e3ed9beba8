// Stand-in for the maker's com.umeng.umengsdk.extrastatistics.AppRuntimeStatistics (not served by
// any registry): a daily ScheduleJobService job that records, through the local StatisticsUtils
// stand-in, that the app ran and how many days have passed since install.
package com.umeng.umengsdk.extrastatistics;

import com.ox.component.service.ScheduleJobService;
import com.umeng.statistics.StatisticsUtils;

public class AppRuntimeStatistics implements ScheduleJobService.Job {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final long installTime;
    /** In memory only; 0 lets the first check run. */
    private long lastRunTime;

    public AppRuntimeStatistics(long installTime) {
        this.installTime = installTime;
    }

    @Override
    public long getIntervalTime() {
        return DAY_MS;
    }

    @Override
    public void doJob() {
        lastRunTime = System.currentTimeMillis();
        long days = installTime > 0 ? (lastRunTime - installTime) / DAY_MS : 0;
        StatisticsUtils.statisics("fun", "app_runtime", "install_days", String.valueOf(days));
    }

    @Override
    public boolean canRun() {
        return System.currentTimeMillis() - lastRunTime >= getIntervalTime();
    }
}
