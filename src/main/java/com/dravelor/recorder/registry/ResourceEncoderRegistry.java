/*
 * Keeps encoders with the class each one was registered for, in registration order and under the
 * instance lock. getEncoder scans that list and returns the first encoder whose class is the
 * requested class or a supertype of it, or null if none matches.
 */
package com.dravelor.recorder.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds encoders by data class; the first registered one that handles a class is used.
 */
public class ResourceEncoderRegistry {

    private final List<EncoderEntry<?>> encoders = new ArrayList<>();

    public synchronized <T> com.bumptech.glide.load.ResourceEncoder<T> getEncoder(
            Class<T> resourceClass) {
        // Order decides ties: with Object registered before Bitmap, a Bitmap request gets the
        // Object encoder.
        for (EncoderEntry<?> entry : encoders) {
            if (entry.handles(resourceClass)) {
                @SuppressWarnings("unchecked")
                EncoderEntry<T> typedEntry = (EncoderEntry<T>) entry;
                return typedEntry.encoder;
            }
        }
        return null;
    }

    public synchronized <Z> void register(Class<Z> resourceClass,
                                                                       com.bumptech.glide.load.ResourceEncoder<Z> encoder) {
        // Appends without checking for repeats, so an earlier registration for the same class
        // keeps priority.
        encoders.add(new EncoderEntry<>(resourceClass, encoder));
    }

    private static final class EncoderEntry<T> {
        private final Class<T> dataClass;
        final com.bumptech.glide.load.ResourceEncoder<T> encoder;

        public EncoderEntry(Class<T> dataClass, com.bumptech.glide.load.ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        public boolean handles(Class<?> dataClass) {
            // True when the registered class equals the requested one or is a superclass or
            // interface of it, never the other way round.
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
