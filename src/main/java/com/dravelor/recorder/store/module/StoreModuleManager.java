/*
 * Looks up single modules by id in the module tree that StoreLoader keeps, walking it depth first
 * from the root that getBean gives.
 */
package com.dravelor.recorder.store.module;

import android.text.TextUtils;

import com.dravelor.recorder.subscription.SubscriptionSync;

import java.util.List;

/**
 * The app's store: the module tree downloaded from "store/" on the server that ServerUrlUpdater
 * names (R.string.server_base_url by default), cached encrypted under files/.store.
 */
public class StoreModuleManager extends StoreLoader {

    private static StoreModuleManager instance;

    /**
     * The first call reads the cache and starts a refresh. The subscription SKU ids follow each
     * update of the store.
     */
    public static synchronized StoreModuleManager getInstance() {
        if (instance == null) {
            instance = new StoreModuleManager();
            // The listener is added before refresh, so it is in place when the first refresh runs.
            instance.addListener(new SubscriptionSync());
            instance.refresh();
        }
        return instance;
    }

    private StoreModuleManager() {
        super();
    }

    @Override
    protected StoreConfig createConfig() {
        return new StoreLoaderBuilder("store/", "store").build();
    }

    /** The module with this id anywhere in the store tree, or null. */
    public StoreOnlineBean getModule(String id) {
        StoreOnlineBean root = getBean();
        // Before any tree is loaded, or for a null or empty id, the lookup returns null without
        // walking.
        if (root == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return find(root, id);
    }

    /**
     * Pre-order search: a node is checked before its children, and children go in list order, so
     * with duplicate ids the first one met wins. A null child list ends that branch, and the
     * recursion is as deep as the tree.
     */
    private static StoreOnlineBean find(StoreOnlineBean module, String id) {
        if (id.equals(module.getId())) {
            return module;
        }
        List<StoreOnlineBean> children = module.getChildModules();
        if (children != null) {
            for (StoreOnlineBean child : children) {
                StoreOnlineBean found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
