/*
 * Sets a compiled program's parameters by 1-based index; Statement extends it so the program can
 * also be run.
 */
package com.dravelor.recorder.database;

/**
 * Binds values to the parameters of a compiled SQL program. Indices are 1-based.
 */
public interface Binder2 {

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    /** Releases the compiled program. */
    void close();
}
