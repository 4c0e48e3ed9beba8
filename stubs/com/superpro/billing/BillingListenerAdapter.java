// Stand-in for the maker's billing wrapper com.superpro.billing (not served by any registry): the
// billing events a listener may override; all are called on the main thread.
package com.superpro.billing;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ck;

import java.util.List;

public class BillingListenerAdapter {

    /** Called before each of the events below. */
    public void onBillingEvent() {
    }

    /** Answer to querySkuDetails: response code (0 = OK) and the details found. */
    public void onPurchaseHistoryResponse(int responseCode, List<SkuDetails> skuDetailsList) {
    }

    /** The purchases owned, after queryPurchases or a purchase flow. */
    public void onPurchasesUpdated(List<ck> purchases) {
    }

    /** A purchase flow ended with a purchase. */
    public void onPurchaseSuccess(List<ck> purchases) {
    }

    /** A purchase flow ended without one. */
    public void onPurchaseFailed(int resultCode) {
    }

    /** A billing call failed with this response code. */
    public void onBillingError(int errorCode) {
    }
}
