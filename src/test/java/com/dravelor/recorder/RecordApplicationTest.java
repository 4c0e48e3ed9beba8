/*
 * Robolectric tests of the application start. One checks that the started app is both the
 * singleton and the app context, runs as process type 0, and has an SDK config. The other starts a
 * subclass that seeds today's record count before the real start, then waits for the daily report
 * event that carries that count.
 */
package com.dravelor.recorder;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.startup.SdkManager;
import com.umeng.statistics.StatisticsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        // The model name must begin with the loopback address, so in tests the SDK config points
        // at a local server.
        assertTrue(SdkManager.getInstance().getConfig().getModelName().startsWith("http://127.0.0.1"));
    }

    /** A start whose day already holds 42 recordings, a count no other start reports. */
    public static class FortyTwoRecordings extends RecordApplication {
        @Override
        public void onCreate() {
            // The context is set up first so the settings write has one. The count has to be
            // stored before super.onCreate, because the daily job it registers reads that count.
            AppContext.init(this);
            AppSettings.setTodayRecordTimes(42);
            super.onCreate();
        }
    }

    @After
    public void clearSettings() {
        // Wiping the preferences after each test keeps the seeded count of 42 out of later tests.
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** The start registers the daily statistics job, which reports the day's record count. */
    @Test
    @Config(application = FortyTwoRecordings.class)
    public void startUpRegistersTheDailyReport() throws InterruptedException {
        // Polls for up to 10 s for an event naming "record_1002_42", which is the report built
        // from the 42 seeded recordings.
        StandInServerRule.await(() -> StatisticsUtils.getEvents().stream().anyMatch(e -> e.contains("record_1002_42")));
    }
}
