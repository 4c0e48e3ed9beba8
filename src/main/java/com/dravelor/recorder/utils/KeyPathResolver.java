/*
 * A static helper class with a private constructor, so it is never instantiated. It adds a
 * resolved key path for a ContentsListener when a Lottie key path fully matches that content's
 * name.
 */
package com.dravelor.recorder.utils;

import com.airbnb.lottie.model.KeyPath;
import com.dravelor.recorder.shapes.ContentsListener;

import java.util.List;

/**
 * Matches a Lottie key path against one shape content.
 */
public class KeyPathResolver {

    private KeyPathResolver() {
    }

    /**
     * When keyPath ends at this content's name at the given depth, the partial path with that name
     * added is resolved to the content and collected in accumulator.
     */
    public static void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                                      KeyPath currentPartialKeyPath, ContentsListener content) {
        // A content whose name does not fully match at this depth adds nothing to accumulator.
        if (keyPath.fullyResolvesTo(content.getName(), depth)) {
            accumulator.add(currentPartialKeyPath.addKey(content.getName()).resolve(content));
        }
    }
}
