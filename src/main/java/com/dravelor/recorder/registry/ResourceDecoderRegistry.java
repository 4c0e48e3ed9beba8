/*
 * Groups Glide ResourceDecoders into named buckets and answers lookups in a stable order: buckets
 * in bucketOrder, then entries in append order. append puts a decoder into a bucket, creating and
 * ordering the bucket on first use, and setBucketPriority reorders buckets without touching their
 * entries. getDecoders and getDataClasses walk the same order with the same match test, so their
 * results line up index by index. Every public method locks the registry.
 */
package com.dravelor.recorder.registry;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceDecoderRegistry {
    /**
     * The order in which buckets are visited; it may name buckets that have no entry list yet.
     */
    private final List<String> bucketOrder = new ArrayList<>();
    /**
     * Maps a bucket name to its entries in append order; each list is created lazily by
     * getOrCreateBucket.
     */
    private final Map<String, List<LoaderEntry<?, ?>>> buckets = new HashMap<>();

    /**
     * Listed buckets come first in the given order; buckets known before but not listed follow in
     * their old order. E.g. old [a,b,c] with priority [c,x] gives [c,x,a,b].
     */
    public synchronized void setBucketPriority(List<String> priority) {
        // Copied first because bucketOrder is cleared and rebuilt in place.
        List<String> previousOrder = new ArrayList<>(bucketOrder);
        bucketOrder.clear();
        bucketOrder.addAll(priority);
        for (String bucket : previousOrder) {
            // Buckets already placed by the priority list are not added a second time here.
            if (!priority.contains(bucket)) {
                bucketOrder.add(bucket);
            }
        }
    }

    /**
     * Results follow bucket order, then registration order within a bucket; buckets with no
     * entries are skipped.
     */
    public synchronized <A, Data> List<ResourceDecoder<A, Data>> getDecoders(
            Class<A> modelClass, Class<Data> dataClass) {
        List<ResourceDecoder<A, Data>> result = new ArrayList<>();
        for (String bucket : bucketOrder) {
            List<LoaderEntry<?, ?>> entries = buckets.get(bucket);
            // Buckets named by setBucketPriority but never appended to have no list yet and are
            // passed over.
            if (entries != null) {
                for (LoaderEntry<?, ?> entry : entries) {
                    // Example: an entry with model Object and data String matches a request for
                    // (Integer, CharSequence), since Integer is an Object and String is a
                    // CharSequence; a request for (Integer, Integer) does not match.
                    if (entry.handles(modelClass, dataClass)) {
                        @SuppressWarnings("unchecked")
                        LoaderEntry<A, Data> typedEntry = (LoaderEntry<A, Data>) entry;
                        result.add(typedEntry.loader);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same order and matching as getDecoders, returning each match's registered data class.
     */
    public synchronized <A, Data> List<Class<Data>> getDataClasses(Class<A> modelClass, Class<Data> dataClass) {
        List<Class<Data>> result = new ArrayList<>();
        for (String bucket : bucketOrder) {
            List<LoaderEntry<?, ?>> entries = buckets.get(bucket);
            if (entries != null) {
                for (LoaderEntry<?, ?> entry : entries) {
                    if (entry.handles(modelClass, dataClass)) {
                        @SuppressWarnings("unchecked")
                        LoaderEntry<A, Data> typedEntry = (LoaderEntry<A, Data>) entry;
                        // This is the registered class, which may be narrower than the requested
                        // one, e.g. String for a CharSequence request.
                        result.add(typedEntry.dataClass);
                    }
                }
            }
        }

        return result;
    }

    public synchronized <Model, Data> void append(
            String bucket, ResourceDecoder<Model, Data> factory, Class<Model> modelClass,
            Class<Data> dataClass) {
        List<LoaderEntry<?, ?>> entries = getOrCreateBucket(bucket);
        // Added at the end, so within a bucket earlier registrations come first in lookups.
        entries.add(new LoaderEntry<>(modelClass, dataClass, factory));
    }

    /**
     * The lock is reentrant, and append already holds it. The entry list is created on demand,
     * also for a bucket that setBucketPriority placed before any append.
     */
    private synchronized List<LoaderEntry<?, ?>> getOrCreateBucket(String bucket) {
        // A bucket first seen here goes to the end of the order.
        if (!bucketOrder.contains(bucket)) {
            bucketOrder.add(bucket);
        }

        List<LoaderEntry<?, ?>> entries = buckets.get(bucket);
        if (entries == null) {
            entries = new ArrayList<>();
            buckets.put(bucket, entries);
        }


        return entries;
    }

    private static class LoaderEntry<Model, Data> {
        private final Class<Model> modelClass;

        final Class<Data> dataClass;
        final ResourceDecoder<Model, Data> loader;

        public LoaderEntry(
                Class<Model> modelClass,
                Class<Data> dataClass,
                ResourceDecoder<Model, Data> loader) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.loader = loader;
        }

        /**
         * Matches when the requested model is this entry's model class or a subtype, and the
         * requested data class is this entry's data class or a supertype.
         */
        public boolean handles(Class<?> modelClass, Class<?> dataClass) {
            return this.modelClass.isAssignableFrom(modelClass)
                    && dataClass.isAssignableFrom(this.dataClass);
        }
    }
}
