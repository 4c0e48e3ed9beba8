package com.dravelor.recorder;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.startup.SdkManager;
import com.umeng.statistics.StatisticsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordApplicationTest {

    @Test
    public void startUpRunsInTheMainProcess() {
        RecordApplication app = (RecordApplication) RuntimeEnvironment.getApplication();
        assertSame(app, RecordApplication.getInstance());
        assertSame(app, AppContext.getAppContext());
        assertTrue(app.getProcessType() == 0);
        assertNotNull(SdkManager.getInstance().getConfig());
        assertTrue(SdkManager.getInstance().getConfig().getModelName().startsWith("http://127.0.0.1"));
    }

    /** The start registers the daily statistics job, which reports the day's record count. */
    @Test
    public void startUpRegistersTheDailyReport() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && StatisticsUtils.getEvents().stream().noneMatch(e -> e.contains("record_1002_"))) {
            Thread.sleep(50);
        }
        assertTrue(StatisticsUtils.getEvents().stream().anyMatch(e -> e.contains("record_1002_")));
    }
}
