/*
 * Delivers a result value together with a success flag.
 */
package com.dravelor.recorder.utils;

public interface ResultCallback<T>
{
    void onResult(T t, boolean success);
}
