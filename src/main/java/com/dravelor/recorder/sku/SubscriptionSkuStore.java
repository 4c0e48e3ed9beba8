/*
 * A process-wide singleton that writes the current subscription ids to SettingsStore as one string
 * under a single key.
 */
package com.dravelor.recorder.sku;

import android.text.TextUtils;

import com.dravelor.recorder.prefs.SettingsStore;

/**
 * Holds the subscription product ids currently on sale, kept "|"-joined in the preferences so
 * they survive a restart. Each set replaces the previous ids.
 */
public class SubscriptionSkuStore {

    private static final String KEY_SKU_IDS = "subscription_sku_ids";

    private static SubscriptionSkuStore instance;

    private SubscriptionSkuStore() {
    }

    public static synchronized SubscriptionSkuStore getInstance() {
        if (instance == null) {
            instance = new SubscriptionSkuStore();
        }
        return instance;
    }

    public synchronized void setSkuIds(String[] ids) {
        // Example: {"a","b"} is stored as "a|b", and a null array is stored as an empty string.
        SettingsStore.getInstance().put(KEY_SKU_IDS, ids == null ? "" : TextUtils.join("|", ids));
    }
}
