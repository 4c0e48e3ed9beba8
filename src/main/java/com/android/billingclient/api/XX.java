/*
 * Callback that receives a response code together with a list of ck purchases.
 */
package com.android.billingclient.api;

import java.util.List;

public interface XX {

    void gI(int responseCode,
                                   List<ck> purchases);
}
