/*
 * Adapts a framework SQLiteDatabase to the app's Connection interface by holding it, with no
 * behaviour of its own.
 */
package com.dravelor.recorder.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.dravelor.recorder.database.Connection;

/**
 * The Connection that SqliteDatabaseOpener hands out: one per open framework SQLiteDatabase.
 */
class SqliteConnection implements Connection {
    /**
     * The database that this connection wraps.
     */
    private final SQLiteDatabase database;

    SqliteConnection(SQLiteDatabase database) {
        this.database = database;
    }
}
