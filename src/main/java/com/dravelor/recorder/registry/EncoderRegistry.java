/*
 * Keeps a first-match list of Glide Encoders keyed by the class they accept. register appends an
 * entry, and getEncoder scans from the front for the first entry whose class is the requested one
 * or a supertype of it. Both methods lock the registry, so registration and lookup may happen on
 * different threads.
 */
package com.dravelor.recorder.registry;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds {@link Encoder}s by resource class; the first registered one that handles a class is used.
 */
public class EncoderRegistry {
    /**
     * Entry order is the lookup order.
     */
    final List<EncoderEntry<?>> entries = new ArrayList<>();

    public synchronized <Z> void register(Class<Z> decodedClass,
                                                Encoder<Z> encoder) {
        entries.add(new EncoderEntry<>(decodedClass, encoder));
    }

    /**
     * Null when nothing matches. Subclasses also match, so an earlier supertype registration wins
     * over a later exact one.
     */
    public synchronized <Z> Encoder<Z> getEncoder(Class<Z> decodedClass) {
        // Example: after register(Object.class, a) and then register(String.class, b), both
        // getEncoder(String.class) and getEncoder(Integer.class) return a.
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            EncoderEntry<?> entry = entries.get(i);
            if (entry.handles(decodedClass)) {
                // The cast holds at use because the entry's encoder takes its own class, a
                // supertype of Z, so it accepts every Z.
                @SuppressWarnings("unchecked") Encoder<Z> encoder = (Encoder<Z>) entry.encoder;
                return encoder;
            }
        }

        return null;
    }

    private static final class EncoderEntry<Z> {

        private final Class<Z> decodedClass;
        final Encoder<Z> encoder;

        EncoderEntry(Class<Z> decodedClass, Encoder<Z> encoder) {
            this.decodedClass = decodedClass;
            this.encoder = encoder;
        }

        boolean handles(Class<?> decodedClass) {
            return this.decodedClass.isAssignableFrom(decodedClass);
        }
    }
}
