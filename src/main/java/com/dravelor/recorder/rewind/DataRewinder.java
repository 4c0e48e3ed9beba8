/*
 * Wraps data so it can be handed out again from its start, with one Factory per data type building
 * the wrappers. Callers call getData as often as needed, then recycle once.
 */
package com.dravelor.recorder.rewind;

import java.io.IOException;

/**
 * Hands out the same data again from its start, so that it can be read more than once.
 *
 * @param <T> The type of the data.
 */
public interface DataRewinder<T> {

    /** The data, rewound to its start. */
    T getData() throws IOException;

    /** Releases what the rewinder holds; it is not used afterwards. */
    void recycle();

    /**
     * Makes rewinders for one type of data.
     *
     * @param <T> The type of the data.
     */
    interface Factory<T> {

        /**
         * Builds a rewinder around the given data.
         */
        DataRewinder<T> wrap(T data);

        /**
         * The class of data that this factory wraps.
         */
        Class<T> getDataClass();
    }
}
