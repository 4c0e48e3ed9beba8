/*
 * Robolectric tests of SubscribeNavigator, which maps page-type numbers to subscribe activities,
 * and of every such page closing at once for a VIP user. PAGES holds the expected type-to-page
 * table. open calls the navigator with the application context and returns the intent it started.
 * Preferences are cleared after each test, so a flag set in one test does not carry over.
 */
package com.dravelor.recorder.vip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.subscribe.ui.ResolutionDialogActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeAActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeBActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeDialogAActivity;
import com.dravelor.recorder.subscribe.ui.SubscribePushActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeRetainAActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeRetainBActivity;
import com.dravelor.recorder.subscribe.ui.SubscribeRetainCActivity;
import com.dravelor.recorder.subscribe.ui.WatchAdRetainActivity;
import com.dravelor.recorder.subscribe.ui.WatchAdRetainActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeNavigatorTest {

    /**
     * A LinkedHashMap keeps insertion order, so pages are opened and checked in a fixed order.
     */
    private static final Map<Integer, Class<? extends Activity>> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put(100, SubscribeAActivity.class);
        PAGES.put(101, SubscribeBActivity.class);
        PAGES.put(200, SubscribeDialogAActivity.class);
        PAGES.put(300, SubscribeRetainAActivity.class);
        PAGES.put(301, SubscribeRetainBActivity.class);
        PAGES.put(302, SubscribeRetainCActivity.class);
        PAGES.put(4, SubscribePushActivity.class);
        PAGES.put(5, ResolutionDialogActivity.class);
        PAGES.put(117, WatchAdRetainActivity.class);
        PAGES.put(118, WatchAdRetainActivity2.class);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void freshSettings() {
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    private Intent open(int type) {
        SubscribeNavigator.showSubscribe(app, type, 103);
        // Returns null when the navigator started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Each type opens its own page, which an unpaid user sees open; the Alt path sends 200 to the
     * second watch-ad page; an unknown type opens nothing. */
    @Test
    public void eachTypeOpensItsPageAndItStaysOpenForAnUnpaidUser() {
        for (Map.Entry<Integer, Class<? extends Activity>> page : PAGES.entrySet()) {
            Intent intent = open(page.getKey());
            assertEquals("type " + page.getKey(), page.getValue().getName(), intent.getComponent().getClassName());
            // Each page is built from the navigator's own intent, so its extras are present; for
            // an unpaid user the page stays open after setup.
            assertFalse(page.getValue().getSimpleName(), Robolectric.buildActivity(page.getValue(), intent).setup().get().isFinishing());
        }
        // On the Alt path, type 200 goes to WatchAdRetainActivity2 instead of
        // SubscribeDialogAActivity.
        SubscribeNavigator.showSubscribeAlt(app, 200, 103);
        assertEquals(WatchAdRetainActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // 999 is not in the table, so no activity is started.
        SubscribeNavigator.showSubscribe(app, 999, 103);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A VIP user who reaches any page sees it close in onCreate, and it is destroyed without a crash. */
    @Test
    public void everyPageClosesAtOnceForAVipUser() {
        // This is the same flag VipCheckerTest shows granting VIP.
        AppSettings.setKeyFlag(true);
        for (Map.Entry<Integer, Class<? extends Activity>> page : PAGES.entrySet()) {
            // Only create runs, because the page must already be finishing by the end of onCreate.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(page.getValue(), open(page.getKey())).create();
            assertTrue(page.getValue().getSimpleName(), controller.get().isFinishing());
            // Destroying a page that finished during onCreate must not throw.
            controller.destroy();
        }
    }
}
