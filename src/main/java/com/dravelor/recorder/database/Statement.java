package com.dravelor.recorder.database;

/**
 * A compiled SQL statement whose parameters are bound through Binder2 and that is then run.
 */
public interface Statement extends Binder2 {

    /** Runs an UPDATE or DELETE; returns the number of rows changed. */
    int executeUpdateDelete();

    /** Runs an INSERT; returns the new row id, or -1 on failure. */
    long executeInsert();
}
