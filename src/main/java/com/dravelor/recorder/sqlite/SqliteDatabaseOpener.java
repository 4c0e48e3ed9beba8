/*
 * Implements OpenHelper on top of SQLiteOpenHelper, turning each lifecycle callback into a call on
 * the given DatabaseCallback with a SqliteConnection in place of the raw database. A one-element
 * array shared by the helper and its corruption handler caches that connection, so the callbacks
 * of one open see the same wrapper, and close clears it. Opening goes through openDatabase, which
 * notes whether an upgrade or downgrade ran and, if so, closes and opens again so that onOpen
 * reaches the callback only on a second pass with no migration.
 */
package com.dravelor.recorder.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravelor.recorder.database.Connection;
import com.dravelor.recorder.database.OpenHelper;

class SqliteDatabaseOpener implements OpenHelper {
    private final DbOpenHelper helper;

    SqliteDatabaseOpener(Context context, String name, OpenHelper.DatabaseCallback callback) {
        this.helper = createOpenHelper(context, name, callback);
    }

    private DbOpenHelper createOpenHelper(Context context, final String name, final OpenHelper.DatabaseCallback callback) {
        // The array is created here so the helper's field and the corruption handler refer to the
        // same slot.
        return new DbOpenHelper(context, name, new SqliteConnection[1], callback);
    }

    @Override // com.dravelor.recorder.database.OpenHelper
    public void setWriteAheadLogging(boolean enabled) {
        this.helper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override // com.dravelor.recorder.database.OpenHelper
    public Connection getDatabase() {
        // Can return the cached connection instead of building a new one.
        return this.helper.openDatabase();
    }

    static class DbOpenHelper extends SQLiteOpenHelper {
        final OpenHelper.DatabaseCallback callback;
        /**
         * Slot 0 holds the current connection wrapper, or null before the first callback and after
         * close.
         */
        final SqliteConnection[] holder;
        /**
         * Set by onUpgrade and onDowngrade during getWritableDatabase, then read by openDatabase
         * and onOpen in the same pass.
         */
        private boolean upgrading;

        DbOpenHelper(Context context, String name, final SqliteConnection[] holder, final OpenHelper.DatabaseCallback callback) {
            // The handler is built before the fields are assigned, so it captures the constructor
            // parameters. Corruption is always forwarded, with a wrapper built if none exists yet.
            super(context, name, null, callback.version, new DatabaseErrorHandler() {
                @Override // android.database.DatabaseErrorHandler
                public void onCorruption(SQLiteDatabase dbObj) {
                    // If corruption is reported before any wrapper is cached, a temporary one is
                    // built for the callback but not stored in the holder.
                    SqliteConnection wrapper = holder[0];
                    if (wrapper == null) {
                        wrapper = new SqliteConnection(dbObj);
                    }
                    callback.onCorruption(wrapper);
                }
            });
            this.callback = callback;
            this.holder = holder;
        }

        synchronized Connection openDatabase() {
            SQLiteDatabase db;
            // Reset on every pass, including the recursive one, so a pass with no migration lets
            // onOpen through.
            this.upgrading = false;
            // On a first open this runs onConfigure, then onCreate, onUpgrade or onDowngrade as
            // needed, then onOpen; if the database is already open it is returned without
            // callbacks.
            db = super.getWritableDatabase();
            // Reopen after an upgrade or downgrade so that onOpen runs on the migrated database
            if (this.upgrading) {
                // Example: stored version 1, callback version 2; onUpgrade sets the flag and
                // onOpen is skipped, close clears the holder, and the second pass finds version 2,
                // runs no migration and calls onOpen with a new wrapper.
                close();
                return openDatabase();
            }
            return wrap(db);
        }

        SqliteConnection wrap(SQLiteDatabase sqLiteDatabase) {
            // Built lazily; later calls return the cached wrapper even when given a different
            // SQLiteDatabase, until close clears the slot.
            if (this.holder[0] == null) {
                SqliteConnection wrapper = new SqliteConnection(sqLiteDatabase);
                this.holder[0] = wrapper;
            }
            return this.holder[0];
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            this.callback.onCreate(wrap(db));
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.upgrading = true;
            this.callback.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onConfigure(SQLiteDatabase db) {
            this.callback.onConfigure(wrap(db));
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.upgrading = true;
            this.callback.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onOpen(SQLiteDatabase db) {
            // Skipped while migrating; openDatabase reopens and delivers onOpen on the second
            // pass.
            if (!this.upgrading) {
                this.callback.onOpen(wrap(db));
            }
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public synchronized void close() {
            super.close();
            // Cleared after the platform close so the next open wraps the new database object.
            this.holder[0] = null;
        }
    }
}
