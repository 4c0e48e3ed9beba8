/*
 * Callback that receives a response code together with a list of SkuDetails.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ep {

    void gI(int responseCode,
                                   List<SkuDetails>
                                           purchaseHistoryRecords);
}
