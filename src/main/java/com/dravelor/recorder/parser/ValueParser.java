package com.dravelor.recorder.parser;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads one value of an animation file, scaling its dimensions by scale.
 *
 * @param <V> The type of the value.
 */
public interface ValueParser<V> {
    V parse(JsonReader reader, float scale) throws IOException;
}
