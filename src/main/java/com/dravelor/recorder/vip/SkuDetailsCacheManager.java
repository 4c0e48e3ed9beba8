/*
 * Caches billing SKU details per SKU id for one hour, filling the cache from the billing manager's
 * listener callback rather than from the query calls. The prefetch methods send queries only for
 * entries that are missing or older than an hour. The getters return whatever is cached now and
 * trigger a refresh, so the first call for a SKU returns null and a later call sees the result.
 * Registered listeners are notified after each successful response has been stored.
 */
package com.dravelor.recorder.vip;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ep;
import com.dravelor.recorder.logging.GatedLogger;
import com.superpro.billing.BillingListenerAdapter;
import com.superpro.billing.BillingManager;
import com.superpro.billing.SkuWithType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkuDetailsCacheManager {
    private static SkuDetailsCacheManager instance;
    /**
     * The copy-on-write list lets the callback iterate while listeners are added or removed by
     * other calls.
     */
    private List<ep> listeners = new CopyOnWriteArrayList<>();
    private Map<String, CacheEntry> skuDetailsCache = new HashMap<>();
    private BillingListenerAdapter billingListener = new BillingListenerAdapter() {
        @Override
        public void onBillingEvent() {
            super.onBillingEvent();
        }

        @Override
        public void onPurchaseHistoryResponse(int i, List<SkuDetails> list) {
            super.onPurchaseHistoryResponse(i, list);
            // Only response code 0 with a non-null list updates the cache, and every entry from
            // one response gets the same timestamp.
            if (i == 0 && list != null) {
                long currentTimeMillis = System.currentTimeMillis();
                for (SkuDetails next : list) {
                    SkuDetailsCacheManager.this.skuDetailsCache.put(next.getSku(), new CacheEntry(currentTimeMillis, next));
                    GatedLogger.debug("SkuDetailsCacheManager", next.toString());
                }
                for (ep listener : SkuDetailsCacheManager.this.listeners) {
                    listener.gI(i, list);
                }
            }
        }
    };

    /**
     * Registration happens once, since the constructor only runs through getInstance.
     */
    private SkuDetailsCacheManager() {
        BillingManager.getInstance().addListener(billingListener);
    }

    public static synchronized SkuDetailsCacheManager getInstance() {
        if (instance == null) {
            instance = new SkuDetailsCacheManager();
        }
        return instance;
    }

    public void prefetchSkuDetails(List<SkuWithType> list) {
        if (list != null) {
            Iterator<SkuWithType> it = list.iterator();
            long currentTimeMillis = System.currentTimeMillis();
            while (it.hasNext()) {
                SkuWithType next = it.next();
                CacheEntry cacheEntry = skuDetailsCache.get(next.sku);
                // 3600000 ms is one hour: an entry cached 30 minutes ago is fresh and dropped from
                // the query, while one cached 90 minutes ago stays in it.
                if (cacheEntry != null && currentTimeMillis - cacheEntry.timestampMillis < 3600000) {
                    // Removal edits the caller's list, so the list must be mutable, and afterward
                    // it holds only the stale or missing SKUs.
                    it.remove();
                } else {
                    GatedLogger.debug("SkuDetailsCacheManager", next.toString());
                }
            }
            BillingManager.getInstance().getBillingClient().querySkuDetails(list.toArray(new SkuWithType[0]));
        }
    }

    public void prefetchSkuDetail(SkuWithType skuWithType) {
        if (skuWithType != null) {
            CacheEntry cacheEntry = skuDetailsCache.get(skuWithType.sku);
            if (cacheEntry == null || System.currentTimeMillis() - cacheEntry.timestampMillis >= 3600000) {
                BillingManager.getInstance().getBillingClient().querySkuDetails(skuWithType);
            }
        }
    }

    public SkuDetails getCachedSkuDetails(SkuWithType skuWithType) {
        CacheEntry cacheEntry = skuDetailsCache.get(skuWithType.sku);
        prefetchSkuDetail(skuWithType);
        return cacheEntry == null ? null : cacheEntry.skuDetails;
    }

    /**
     * Works like getCachedSkuDetails but first registers the listener, ignoring duplicates; the
     * listener stays registered until removeListener.
     */
    public SkuDetails getSkuDetails(SkuWithType skuWithType, ep listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        CacheEntry cacheEntry = skuDetailsCache.get(skuWithType.sku);
        prefetchSkuDetail(skuWithType);
        return cacheEntry == null ? null : cacheEntry.skuDetails;
    }

    public void removeListener(ep listener) {
        listeners.remove(listener);
    }

    public static class CacheEntry {
        final long timestampMillis;
        final SkuDetails skuDetails;

        CacheEntry(long timestampMillis, SkuDetails skuDetails) {
            this.timestampMillis = timestampMillis;
            this.skuDetails = skuDetails;
        }
    }
}
