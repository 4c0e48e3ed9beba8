/*
 * Opens a database in three steps: a factory turns an OpenHelperConfig (context, file name,
 * callback) into an OpenHelper, and getDatabase on that helper drives the DatabaseCallback hooks
 * before returning a Connection. The callback carries the target version, which is what the
 * upgrade and downgrade hooks are measured against.
 */
package com.dravelor.recorder.database;

import android.content.Context;

/**
 * Opens one database and keeps it open; a DatabaseCallback creates, configures and migrates it.
 */
public interface OpenHelper {

    void setWriteAheadLogging(boolean enabled);

    /** The open database, created or migrated first when needed. */
    Connection getDatabase();

    /** Told what happens to the database while it is opened; version is the schema version. */
    abstract class DatabaseCallback {
        public final int version;

        public DatabaseCallback(int version) {
            this.version = version;
        }

        public abstract void onConfigure(Connection db);

        public abstract void onCreate(Connection db);

        public abstract void onUpgrade(Connection db, int oldVersion, int newVersion);

        public abstract void onDowngrade(Connection db, int oldVersion, int newVersion);

        public abstract void onOpen(Connection db);

        /** The database file was found corrupt. */
        public abstract void onCorruption(Connection db);
    }

    /** What a factory needs to open a database: the context, its file name and the callback. */
    class OpenHelperConfig {
        public final Context context;
        public final String name;
        public final DatabaseCallback callback;

        /**
         * Stores the three values as given; none of them is checked for null.
         */
        public OpenHelperConfig(Context context, String name, DatabaseCallback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }
    }

    /** Makes an OpenHelper for a configuration. */
    interface OpenHelperFactory {
        /**
         * The factory gets the whole config, so the callback always travels with the file name to
         * the helper it builds.
         */
        OpenHelper open(OpenHelperConfig config);
    }
}
