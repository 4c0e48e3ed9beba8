/*
 * Tracks one flag, whether the user holds a VIP product, by listening to the billing manager's
 * purchase updates. The singleton's constructor registers the listener and triggers one purchase
 * query. Every non-null update recomputes the flag from scratch by matching each purchase against
 * the product ids of the two VIP groups, and isVip() just reads the flag.
 */
package com.dravelor.recorder.purchase;

import android.text.TextUtils;

import com.android.billingclient.api.ck;
import com.dravelor.recorder.vip.VipProducts;
import com.superpro.billing.BillingListenerAdapter;
import com.superpro.billing.BillingManager;

import java.util.List;

/**
 * Keeps whether the user owns a VIP subscription (a monthly or yearly product of groups 2002 and
 * 2003), from the purchases the billing service reports. It starts unpaid at each start and
 * follows the billing answers only; a null answer leaves it unchanged.
 */
public class PurchaseManager {

    private static PurchaseManager instance;

    /**
     * volatile so isVip() on any thread sees the value the listener last wrote.
     */
    private volatile boolean vip;

    private final BillingListenerAdapter billingListener = new BillingListenerAdapter() {
        @Override
        public void onPurchasesUpdated(List<ck> purchases) {
            super.onPurchasesUpdated(purchases);
            if (purchases != null) {
                // A list without any VIP product clears the flag, so a lapsed subscription is
                // dropped on the next update.
                setVip(ownsVipProduct(purchases));
            }
        }
    };

    /**
     * Registers for purchase updates for the life of the process and asks for the owned purchases
     * once.
     */
    private PurchaseManager() {
        BillingManager.getInstance().addListener(billingListener);
        BillingManager.getInstance().getBillingClient().queryPurchases();
    }

    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public boolean isVip() {
        return vip;
    }

    private void setVip(boolean owned) {
        vip = owned;
    }

    /**
     * Skips null entries and empty ids and returns on the first id found in either group's list;
     * an empty list gives false. E.g. [null, "", an id in the second group's list] gives true on
     * the third entry.
     */
    private static boolean ownsVipProduct(List<ck> purchases) {
        for (ck purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            String sku = purchase.iE();
            if (TextUtils.isEmpty(sku)) {
                continue;
            }
            if (contains(VipProducts.getProductIds(2002), sku) || contains(VipProducts.getProductIds(2003), sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null id array matches nothing; TextUtils.equals compares the strings by content.
     */
    private static boolean contains(String[] ids, String sku) {
        if (ids != null) {
            for (String id : ids) {
                if (TextUtils.equals(id, sku)) {
                    return true;
                }
            }
        }
        return false;
    }
}
