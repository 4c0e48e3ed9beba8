/*
 * Robolectric test that walks one user through three attribution steps in order: no attribution at
 * start, a Play install referrer from google, then a conversion for a named source. Each step
 * checks the BuyUserManager singleton. After the test the user is reset to "unknown" with type -1
 * and both preference stores are wiped, so the state does not reach other tests.
 */
package com.dravelor.recorder.attribution;

import android.app.Application;
import android.content.Intent;

import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.util.PrefStrategy;
import com.umeng.statistics.StatisticsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unattributed() {
        BuyUserManager.getInstance().updateBuyUser(app, "unknown", -1);
        PrefStrategy.getCommonPreferences(app).edit().clear().commit();
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** AppsFlyer's stand-in brings no attribution, so the user is unknown and counts as paid; Play's
     * install referrer from google makes it unpaid; a conversion for a named source makes a buy user,
     * whose install data is then reported. */
    @Test
    public void noAttributionThenTheReferrerThenAConversion() throws Exception {
        // Runs pending start-up work, including the empty AppsFlyer attribution, before the first
        // checks.
        ShadowLooper.idleMainLooper();
        BuyUserManager users = BuyUserManager.getInstance();
        assertFalse(users.isBuyUser());
        assertTrue(users.isPaidSource());

        // The referrer is URL-encoded and decodes to utm_source=google&utm_medium=organic.
        // setPackage sends the broadcast only to the app's own receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dorganic"));
        ShadowLooper.idleMainLooper();
        assertFalse(users.isPaidSource());

        // Runs the conversion mapping directly for "tiktok". This makes a buy user of type 99
        // whose source is that name.
        new AttributionMapRunnable("tiktok").run();
        assertEquals(99, users.getUserType());
        assertEquals("tiktok", users.getSource());
        // The install-data report arrives from another thread, so the test polls up to 50 × 100 ms
        // for the event before asserting.
        for (int i = 0; i < 50 && !StatisticsUtils.getEvents().contains("fun|af_info_new|[media_source, tiktok]"); i++) {
            Thread.sleep(100);
        }
        assertTrue(StatisticsUtils.getEvents().contains("fun|af_info_new|[media_source, tiktok]"));
    }
}
