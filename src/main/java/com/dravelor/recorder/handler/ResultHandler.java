/*
 * Handles a value of type R together with a Callback, which declares no methods, and reports a
 * boolean result.
 */
package com.dravelor.recorder.handler;

public interface ResultHandler<R> {

    public interface Callback {
    }

    boolean handle(R r, Callback callback);
}
