/*
 * Caches a LoadPath per data, resource and transcode class triple, with map access locked on the
 * map. contains and get share getKey, which borrows one reusable key from an AtomicReference and
 * returns it after the lookup, so repeated queries usually allocate nothing. contains is true even
 * for a triple stored with a null path, while get returns null both for that case and for an
 * absent triple.
 */
package com.dravelor.recorder.registry;

import com.bumptech.glide.load.engine.LoadPath;
import android.support.v4.util.ArrayMap;
import com.bumptech.glide.util.MultiClassKey;

import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();

    private final AtomicReference<MultiClassKey> cachedKey = new AtomicReference<>();

    public boolean contains(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        boolean result;
        synchronized (cache) {
            result = cache.containsKey(key);
        }

        // Putting the key back lets the next lookup reuse it; while it is out, other threads
        // simply create their own.
        cachedKey.set(key);
        return result;
    }

    public <Data, ResourceType, Transcode> LoadPath<Data, ResourceType, Transcode> get(
            Class<Data> dataClass,
            Class<ResourceType> resourceClass,
            Class<Transcode> transcodeClass) {
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        LoadPath<Data, ResourceType, Transcode> result;
        synchronized (cache) {
            @SuppressWarnings("unchecked") LoadPath<Data, ResourceType, Transcode> path =
                    (LoadPath<Data, ResourceType, Transcode>) cache.get(key);
            result = path;
        }

        cachedKey.set(key);
        return result;
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            LoadPath<?, ?, ?> path) {
        synchronized (cache) {
            // A new key is stored since the borrowed one is changed on later lookups and would
            // corrupt the map.
            cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path);
        }
    }
    /**
     * Takes the shared key, leaving the slot empty so no other thread changes it during this
     * lookup, and makes a new one if the slot was already empty.
     */
    private MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }
}
