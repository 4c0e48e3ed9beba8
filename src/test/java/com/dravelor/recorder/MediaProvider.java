/*
 * Backs content queries with one in-memory SQLite table that onCreate creates, so each provider
 * instance starts empty and loses its rows on shutdown. The Uri matters only for insert, delete
 * and update: insert appends the new row id to it, and delete and update read a row id from its
 * last segment.
 */
package com.dravelor.recorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * An in-memory media store for the tests (Robolectric has none): one table with the columns the
 * video list and the gallery read. Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE m(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " duration INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
        // The Uri is ignored: every query reads table m with the caller's projection, selection
        // and order.
        return db.query("m", projection, where, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that value is then what ends the
        // returned Uri.
        return ContentUris.withAppendedId(uri, db.insert("m", null, values));
    }

    /** A uri that names a row deletes that row; otherwise the condition decides. */
    @Override
    public int delete(Uri uri, String where, String[] args) {
        String id = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(id)) {
            return db.delete("m", "_id=?", new String[]{id});
        }
        return db.delete("m", where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        // Always targets the row named by the last path segment; where and args are not used.
        return db.update("m", values, "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
