// Stand-in for the maker's billing wrapper com.superpro.billing (not served by any registry). No
// billing service is reached: every answer is "unpaid". queryPurchases reports the purchases
// owned, which are none unless a test set some with BillingManager.setPurchasesForTesting; a
// purchase flow fails with BillingManager.BILLING_UNAVAILABLE; SKU queries answer that code with
// no details.
package com.superpro.billing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

import java.util.Collections;

public class BillingOperations {

    private final BillingManager manager;

    BillingOperations(BillingManager manager) {
        this.manager = manager;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String skuType) {
        manager.dispatchPurchaseFailed(BillingManager.BILLING_UNAVAILABLE);
    }

    public void queryPurchases() {
        manager.dispatchPurchasesUpdated();
    }

    public void querySkuDetails(SkuWithType... skus) {
        manager.dispatchSkuDetails(BillingManager.BILLING_UNAVAILABLE, Collections.<SkuDetails>emptyList());
    }
}
