package com.dravelor.recorder.registry;

import com.dravelor.recorder.collection.LookupMap;
import com.dravelor.recorder.key.ClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassPairCache {
    private final AtomicReference<ClassKey> cachedKey = new AtomicReference<>();
    private final LookupMap<ClassKey, List<Class<?>>> cache = new LookupMap<>();

    public List<Class<?>> get(Class<?> resourceClass, Class<?> transcodeClass) {
        // Taking the shared key and leaving null means a concurrent caller builds its own key
        // instead of mutating this one.
        ClassKey key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new ClassKey(resourceClass, transcodeClass);
        } else {
            key.set(resourceClass, transcodeClass);
        }

        List<Class<?>> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        // Hand the key back for the next lookup.
        cachedKey.set(key);
        return result;
    }

    public void put(Class<?> resourceClass, Class<?> transcodeClass, List<Class<?>> result) {
        synchronized (cache) {
            // A fresh key, since the reusable one is mutated on every get.
            cache.put(new ClassKey(resourceClass, transcodeClass), result);
        }
    }
}
