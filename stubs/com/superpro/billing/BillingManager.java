// Stand-in for the maker's billing wrapper com.superpro.billing (not served by any registry): the
// listener registry and the BillingOperations client. Events are delivered on the main thread.
// Nothing is ever bought here; only a test may set owned purchases, with setPurchasesForTesting.
package com.superpro.billing;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingManager {

    /** Response code for "Google Play billing is not available", the only answer without a billing service. */
    public static final int BILLING_UNAVAILABLE = 100;

    private static final BillingManager INSTANCE = new BillingManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BillingListenerAdapter> listeners = new CopyOnWriteArrayList<>();
    private final BillingOperations client = new BillingOperations(this);
    private volatile List<ck> ownedPurchases = Collections.emptyList();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public void addListener(BillingListenerAdapter listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BillingListenerAdapter listener) {
        listeners.remove(listener);
    }

    public BillingOperations getBillingClient() {
        return client;
    }

    /** For tests only: the purchases that queryPurchases reports as owned from now on. */
    public static void setPurchasesForTesting(List<ck> purchases) {
        INSTANCE.ownedPurchases = purchases == null
                ? Collections.<ck>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    void dispatchPurchasesUpdated() {
        final List<ck> owned = ownedPurchases;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BillingListenerAdapter l : listeners) {
                    l.onBillingEvent();
                    l.onPurchasesUpdated(owned);
                }
            }
        });
    }

    void dispatchPurchaseFailed(final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BillingListenerAdapter l : listeners) {
                    l.onBillingEvent();
                    l.onBillingError(code);
                    l.onPurchaseFailed(code);
                }
            }
        });
    }

    void dispatchSkuDetails(final int code, final List<SkuDetails> details) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BillingListenerAdapter l : listeners) {
                    l.onBillingEvent();
                    l.onPurchaseHistoryResponse(code, details);
                }
            }
        });
    }
}
