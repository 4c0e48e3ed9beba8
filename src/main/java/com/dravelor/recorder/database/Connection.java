package com.dravelor.recorder.database;

/**
 * An open database, as OpenHelper hands it out and as the DatabaseCallback sees it.
 */
public interface Connection {
}
