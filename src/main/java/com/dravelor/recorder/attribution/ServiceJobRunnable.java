/*
 * StrategyManager.init runs this on the thread pool: it starts the job service, registers the
 * periodic StrategyRefreshJob, then does one immediate refresh.
 */
package com.dravelor.recorder.attribution;

import com.ox.component.service.ScheduleJobService;

class ServiceJobRunnable implements Runnable {
    final StrategyManager manager;

    ServiceJobRunnable(StrategyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ScheduleJobService.start(manager.context);
        ScheduleJobService.addJob(new StrategyManager.StrategyRefreshJob());
        manager.refresh();
    }
}
