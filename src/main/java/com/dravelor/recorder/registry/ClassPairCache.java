/*
 * Caches a list of classes per resource and transcode class pair, with map access locked on the
 * map. get borrows one MultiClassKey from an AtomicReference, points it at the pair, looks it up,
 * then returns it; a caller finding the slot empty builds its own key. get returns null for pairs
 * never stored.
 */
package com.dravelor.recorder.registry;

import android.support.v4.util.ArrayMap;
import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassPairCache {
    private final AtomicReference<MultiClassKey> cachedKey = new AtomicReference<>();
    private final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

    public List<Class<?>> get(Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(resourceClass, transcodeClass);
        } else {
            key.set(resourceClass, transcodeClass);
        }

        List<Class<?>> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        cachedKey.set(key);
        return result;
    }

    public void put(Class<?> resourceClass, Class<?> transcodeClass, List<Class<?>> result) {
        synchronized (cache) {
            // A fresh key is stored because the borrowed one is changed on later lookups and would
            // corrupt the map.
            cache.put(new MultiClassKey(resourceClass, transcodeClass), result);
        }
    }
}
