package com.dravelor.recorder.registry;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds {@link Encoder}s by resource class; the first registered one that handles a class is used.
 */
public class TranscoderRegistry {
    /**
     * Entry order is the lookup order.
     */
    final List<TranscoderEntry<?>> entries = new ArrayList<>();

    public synchronized <Z> void register(Class<Z> decodedClass,
                                                Encoder<Z> transcoder) {
        entries.add(new TranscoderEntry<>(decodedClass, transcoder));
    }

    /**
     * Null when nothing matches. Subclasses also match, so an earlier supertype registration wins
     * over a later exact one.
     */
    public synchronized <Z> Encoder<Z> getTranscoder(Class<Z> decodedClass) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            TranscoderEntry<?> entry = entries.get(i);
            if (entry.handles(decodedClass)) {
                @SuppressWarnings("unchecked") Encoder<Z> tpdt =
                        (Encoder<Z>) entry.transcoder;
                return tpdt;
            }
        }

        return null;
    }

    private static final class TranscoderEntry<Z> {

        private final Class<Z> decodedClass;
        final Encoder<Z> transcoder;

        TranscoderEntry(Class<Z> decodedClass, Encoder<Z> transcoder) {
            this.decodedClass = decodedClass;
            this.transcoder = transcoder;
        }

        boolean handles(Class<?> decodedClass) {
            return this.decodedClass.isAssignableFrom(decodedClass);
        }
    }
}
