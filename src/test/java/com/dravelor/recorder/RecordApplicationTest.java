package com.dravelor.recorder;

import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.startup.SdkManager;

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
}
