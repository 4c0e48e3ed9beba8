package com.dravelor.recorder.registry;

import com.bumptech.glide.load.engine.LoadPath;
import com.dravelor.recorder.collection.LookupMap;
import com.dravelor.recorder.key.ClassKey;

import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    private final LookupMap<ClassKey, LoadPath<?, ?, ?>> cache = new LookupMap<>();

    private final AtomicReference<ClassKey> cachedKey = new AtomicReference<>();

    /**
     * Lookups borrow one reusable key and return it afterward; put never stores that key.
     */
    public boolean contains(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        ClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        boolean result;
        synchronized (cache) {
            result = cache.containsKey(key);
        }

        cachedKey.set(key);
        return result;
    }

    public <Data, ResourceType, Transcode> LoadPath<Data, ResourceType, Transcode> get(
            Class<Data> dataClass,
            Class<ResourceType> resourceClass,
            Class<Transcode> transcodeClass) {
        ClassKey key = getKey(dataClass, resourceClass, transcodeClass);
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
            // A new key, because the shared one is reset on each lookup.
            cache.put(new ClassKey(dataClass, resourceClass, transcodeClass), path);
        }
    }
    private ClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Taking the key out leaves null, so a concurrent caller allocates its own rather than
        // sharing a key being mutated.
        ClassKey key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new ClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }
}
