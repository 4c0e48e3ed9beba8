package com.dravelor.recorder.vip;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.prefs.AppSettings;
import com.dravelor.recorder.prefs.SettingsStore;
import com.superpro.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipCheckerTest {

    @After
    public void unpaid() {
        BillingManager.setPurchasesForTesting(null);
        BillingManager.getInstance().getBillingClient().queryPurchases();
        ShadowLooper.idleMainLooper();
        SettingsStore.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void unpaidUserHasNoVip() {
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
        AppSettings.recordKeyTimestamp();
        assertTrue(VipChecker.hasVipAccess());
    }

    @Test
    public void rewardedVideoFlagGivesVip() {
        AppSettings.setKeyFlag(true);
        assertTrue(VipChecker.hasVipAccess());
    }
}
