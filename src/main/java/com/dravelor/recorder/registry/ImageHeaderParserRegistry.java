/*
 * Collects parsers in the order added under the instance lock; getParsers returns the live list
 * itself, so later additions appear in it.
 */
package com.dravelor.recorder.registry;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered {@link ImageHeaderParser}s.
 */
public final class ImageHeaderParserRegistry {
    private final List<ImageHeaderParser> parsers = new ArrayList<>();

    public synchronized List<ImageHeaderParser> getParsers() {
        return parsers;
    }

    public synchronized void addParser(ImageHeaderParser parser) {
        parsers.add(parser);
    }

}
