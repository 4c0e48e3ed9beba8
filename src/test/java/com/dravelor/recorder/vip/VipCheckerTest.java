/*
 * Robolectric tests of VipChecker.hasVipAccess, checking VIP from billing purchases, from a
 * recorded rate timestamp and from the key flag. Test purchases are handed to BillingManager and
 * delivered by queryPurchases plus an idle main looper. After each test the purchases are emptied,
 * re-queried and delivered, and preferences are cleared.
 */
package com.dravelor.recorder.vip;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.dravelor.recorder.purchase.PurchaseManager;
import com.superpro.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipCheckerTest {

    @After
    public void unpaid() {
        BillingManager.setPurchasesForTesting(null);
        // Re-querying with no purchases resets the billing state, so a purchase from one test does
        // not grant VIP in the next.
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    /** Rules: a start holds VIP from the billing answers only, never from a flag an earlier start saved. */
    @Test
    public void unpaidUserHasNoVipWhateverAnEarlierStartSaved() {
        // A flag saved by an earlier start is planted, then the PurchaseManager singleton is
        // cleared to imitate a fresh start.
        SettingsStore.getInstance().put("purchase_owns_vip", true);
        ReflectionHelpers.setStaticField(PurchaseManager.class, "instance", null);
        assertFalse(VipChecker.hasVipAccess());
        // VIP must stay off even after the billing answers have been delivered.
        ShadowLooper.idleMainLooper();
        assertFalse(VipChecker.hasVipAccess());
    }

    @Test
    public void ownedYearlySubscriptionGivesVip() throws Exception {
        assertFalse(VipChecker.hasVipAccess());
        BillingManager.setPurchasesForTesting(Collections.singletonList(
                new ck("{\"productId\":\"" + VipProducts.getProductIds(2003)[0] + "\",\"orderId\":\"t1\"}", "sig")));
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        assertTrue(VipChecker.hasVipAccess());
    }

    @Test
    public void rateRewardWindowGivesVip() {
        // Records the current time, which falls inside the rate-reward window.
        AppSettings.recordKeyTimestamp();
        assertTrue(VipChecker.hasVipAccess());
    }

    @Test
    public void rewardedVideoFlagGivesVip() {
        AppSettings.setKeyFlag(true);
        assertTrue(VipChecker.hasVipAccess());
    }
}
