/*
 * Drives the subscribe pages through Robolectric. SubscribeNavigator.showSubscribe starts a page,
 * which each test takes from the application's started-activity queue and builds. Clicks and
 * billing answers arrive on the main looper, so the looper is idled before any assertion.
 * BillingManager's testing purchase list decides whether the user is VIP, and teardown empties it
 * and asks again so VIP status does not leak into the next test.
 */
package com.dravelor.recorder.subscribe.ui;

import android.Manifest;
import android.content.Intent;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.R;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.ui.record.StartRecordTransparentActivity;
import com.dravelor.recorder.vip.SubscribeNavigator;
import com.dravelor.recorder.vip.VipChecker;
import com.dravelor.recorder.vip.VipProducts;
import com.superpro.billing.BillingManager;
import com.umeng.statistics.StatisticsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribePagesTest {

    @After
    public void unpaid() {
        // Emptying the testing purchases and querying again reverses the owned subscription
        // granted in the first test; idling delivers that answer before preferences are cleared.
        BillingManager.setPurchasesForTesting(null);
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** Continue on the full paywall asks billing, which answers unpaid: the failure is reported and the
     * page stays. Once the store reports the yearly subscription owned, the page closes and the user is VIP. */
    @Test
    public void continueStaysUnpaidAndAnOwnedSubscriptionClosesThePage() throws Exception {
        // The started page is taken with getNextStartedActivity, so it must be consumed here
        // before anything else is started.
        SubscribeNavigator.showSubscribe(RuntimeEnvironment.getApplication(), 100, 101);
        SubscribeAActivity page = Robolectric.buildActivity(SubscribeAActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The failure count is read before the click because statistics events gather across the
        // whole run; only the increase by one is checked.
        long failures = billingFailures();
        page.findViewById(R.id.tv_vip_continue).performClick();
        // The billing answer to the click comes back through the main looper, so nothing is
        // reported until it is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(failures + 1, billingFailures());
        assertFalse(page.isFinishing());
        assertFalse(VipChecker.hasVipAccess());

        // The entry's productId is the first id VipProducts gives for 2003; a new queryPurchases
        // is needed, because setting the list alone notifies no one.
        BillingManager.setPurchasesForTesting(Collections.singletonList(
                new ck("{\"productId\":\"" + VipProducts.getProductIds(2003)[0] + "\",\"orderId\":\"t1\"}", "sig")));
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertTrue(VipChecker.hasVipAccess());
    }

    /** On the resolution picker a free row saves the choice, starts recording for the entrance and closes. */
    @Test
    public void aFreeResolutionIsSavedAndRecordingStarts() {
        // The storage permission is granted before the page opens, so the click below leads
        // straight to starting a recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The 112 given here returns as the "Entrance" extra of the recording intent.
        SubscribeNavigator.showSubscribe(RuntimeEnvironment.getApplication(), 5, 112);
        ResolutionDialogActivity page = Robolectric.buildActivity(ResolutionDialogActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The resolution rows are found by their tag on the decor view, so "720p" must match the
        // tag the page sets on that row.
        page.getWindow().getDecorView().findViewWithTag("720p").performClick();
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartRecordTransparentActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(112, record.getIntExtra("Entrance", 0));
        assertEquals(1, AppSettings.getUserResChoice());
        assertEquals("720p", SettingsStore.getVideoResolution());
        assertTrue(page.isFinishing());
    }

    /** The push's trampoline opens the home screen, telling it the user came from the subscribe push. */
    @Test
    public void pushTransferOpensMainAndCloses() {
        // The trampoline is built with no intent at all; setup alone starts MainActivity and
        // finishes it.
        SubscribePushTransferActivity page = Robolectric.buildActivity(SubscribePushTransferActivity.class).setup().get();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("E_S_D_S", false));
        assertTrue(page.isFinishing());
    }

    private static long billingFailures() {
        // Counts every recorded event that starts with "growing|sub_fail|", which is why callers
        // compare counts rather than expecting a fixed number.
        return StatisticsUtils.getEvents().stream().filter(e -> e.startsWith("growing|sub_fail|")).count();
    }
}
