/*
 * Reacts to a store update by refreshing the known subscription SKUs. When the update reports a
 * change, it looks up product ids and saves them in SubscriptionSkuStore. It then asks
 * SkuDetailsCacheManager to prefetch details for them as subscriptions. An unchanged update does
 * nothing.
 */
package com.dravelor.recorder.subscription;

import com.dravelor.recorder.vip.SkuDetailsCacheManager;
import com.dravelor.recorder.vip.VipProducts;
import com.dravelor.recorder.lookup.StringResolver;
import com.dravelor.recorder.sku.SubscriptionSkuStore;
import com.dravelor.recorder.store.module.StoreLoader;
import com.superpro.billing.SkuWithType;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionSync implements StoreLoader.UpdateListener {
    @Override
    public void onUpdate(boolean changed) {
        if (changed) {
            String[] subscriptionIds = VipProducts.getProductIds(2001);
            if (subscriptionIds != null) {
                SubscriptionSkuStore.getInstance().setSkuIds(subscriptionIds);
                List<SkuWithType> skus = null;
                for (String id : subscriptionIds) {
                    // The list is created lazily, so an empty id array leaves it null and skips
                    // the prefetch.
                    if (skus == null) {
                        skus = new ArrayList<>();
                    }
                    // Every id is tagged with the "subs" type, so all of them are treated as
                    // subscription products.
                    skus.add(new SkuWithType(id, "subs"));
                }

                if (skus != null && !skus.isEmpty()){
                    SkuDetailsCacheManager.getInstance().prefetchSkuDetails(skus);
                }
            }
        }
    }

    /**
     * Delegates to the StringResolver singleton.
     */
    public static String resolve(String id){
        return StringResolver.getInstance().resolve(id);
    }
}
