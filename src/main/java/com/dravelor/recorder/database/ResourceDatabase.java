/*
 * Stores downloaded store resource beans as JSON rows in one SQLite table, keyed by kind plus
 * resource key. It answers presence and lookup queries from that table and from font files on
 * disk. Every save goes through put, which reuses the row of the same kind and key, so a bean is
 * replaced rather than duplicated, and then writes the row id back into the bean. Reads parse the
 * JSON back with one shared Gson instance. The class is a lazily created singleton bound to the
 * application context.
 */
package com.dravelor.recorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravelor.recorder.app.AppContext;
import com.dravelor.recorder.download.DownloadManager;
import com.dravelor.recorder.storage.StorageDirs;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded store resources: filters, filter categories, emoji packages, backgrounds,
 * background categories and magazines. Each row holds the kind, the resource key (package name,
 * category id or name) and the bean as JSON. Fonts are plain files under tmpPrefix.
 */
public class ResourceDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "store_resource.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "resource";

    static final String KIND_FILTER = "filter";
    static final String KIND_FILTER_CATEGORY = "filter_category";
    static final String KIND_EXTRA = "extra";
    static final String KIND_BACKGROUND = "background";
    static final String KIND_BACKGROUND_CATEGORY = "background_category";
    static final String KIND_MAGAZINE = "magazine";

    /** Directory prefix (with the trailing separator) of the downloaded font files. */
    public static final String tmpPrefix =
            StorageDirs.getSubDirectory(AppContext.getAppContext(), "font", true) + File.separator;

    /**
     * Set lazily by getInstance under the class lock, so every caller shares one helper and one
     * open database.
     */
    private static ResourceDatabase instance;
    private final Gson gson = new Gson();

    public static synchronized ResourceDatabase getInstance() {
        if (instance == null) {
            instance = new ResourceDatabase(AppContext.getAppContext());
        }
        return instance;
    }

    private ResourceDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position defaults to -1, the value put gives kinds that have no order. res_key may be
        // null; such rows are never found by has or get and are never reused by put.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "kind TEXT NOT NULL,"
                + "res_key TEXT,"
                + "position INTEGER NOT NULL DEFAULT -1,"
                + "json TEXT)");
        // Serves the lookups in has, get and put, which all filter on both columns.
        db.execSQL("CREATE INDEX resource_kind_key ON " + TABLE + " (kind, res_key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(FilterBean bean) {
        // Filters have no list order, so their rows get position -1. The returned row id becomes
        // the bean's id, and later saves pass it back to overwrite the same row.
        bean.setId(put(KIND_FILTER, bean.getPackageName(), -1, bean.getId(), bean));
    }

    public void saveAll(List<FilterBean> beans) {
        // getWritableDatabase hands back the helper's one open database, so every put in the loop
        // joins this transaction. If any save throws, endTransaction discards the whole batch.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FilterBean bean : beans) {
                save(bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void save(FilterCategoryBean bean) {
        // Categories sort by their lock position, which is stored in the position column as well
        // as in the JSON.
        bean.setId(put(KIND_FILTER_CATEGORY, bean.getCategoryId(), bean.getLockPosition(), bean.getId(), bean));
    }

    /** Saves the category at a locked place in the category list. */
    public void save(FilterCategoryBean bean, int lockPosition) {
        // The field is set before saving, so the new position reaches both the column and the
        // serialized JSON.
        bean.setLockPosition(lockPosition);
        save(bean);
    }

    public void save(ExtraBean bean) {
        bean.setId(put(KIND_EXTRA, bean.getPackageName(), -1, bean.getId(), bean));
    }

    public void save(MagazineBean bean) {
        // Magazines use their local index as position, and getMagazineBeans orders by that column.
        bean.setId(put(KIND_MAGAZINE, bean.getPackageName(), bean.getLocalIndex(), bean.getId(), bean));
    }

    public void save(BackgroundCategoryBean bean) {
        bean.setId(put(KIND_BACKGROUND_CATEGORY, bean.getName(), bean.getLocalIndex(), bean.getId(), bean));
    }

    public void save(BackgroundBean bean) {
        bean.setId(put(KIND_BACKGROUND, bean.getName(), -1, bean.getId(), bean));
    }

    /** Writes the category's current fields over its saved row. */
    public void update(BackgroundCategoryBean bean) {
        // Follows the same path as save: the bean's stored id, or else its name, selects the row
        // to overwrite.
        save(bean);
    }

    public boolean hasBackground(String name) {
        return has(KIND_BACKGROUND_CATEGORY, name);
    }

    public boolean hasMagazine(String packageName) {
        return has(KIND_MAGAZINE, packageName);
    }

    /** A font package is there when its file is. */
    public boolean hasPackage(String packageName) {
        // A null or empty name answers false without touching the file system; a directory with
        // that name does not count.
        return !TextUtils.isEmpty(packageName) && new File(tmpPrefix + packageName).isFile();
    }

    public boolean hasFilterCategory(String categoryId) {
        return has(KIND_FILTER_CATEGORY, categoryId);
    }

    public boolean hasFilter(String packageName) {
        return has(KIND_FILTER, packageName);
    }

    public boolean hasExtra(String packageName) {
        return has(KIND_EXTRA, packageName);
    }

    /**
     * The saved magazines made for imageCount source images, in their list order; with
     * videoOnly, only those that support video.
     */
    public List<MagazineBean> getMagazineBeans(int imageCount, boolean videoOnly) {
        List<MagazineBean> result = new ArrayList<MagazineBean>();
        // Reads and parses every magazine row; the image-count and video filters run in Java, not
        // in SQL. Rows with the same position keep their insertion order through _id.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT json FROM " + TABLE + " WHERE kind = ? ORDER BY position, _id",
                new String[]{KIND_MAGAZINE});
        try {
            while (cursor.moveToNext()) {
                MagazineBean bean = gson.fromJson(cursor.getString(0), MagazineBean.class);
                // A row whose JSON parses to null is skipped. Example: imageCount 3 with videoOnly
                // false keeps every magazine whose source image count is 3.
                if (bean != null && bean.getSrcImageNum() == imageCount
                        && (!videoOnly || bean.getSupportVideo())) {
                    result.add(bean);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public ExtraBean getExtra(String packageName) {
        return get(KIND_EXTRA, packageName, ExtraBean.class);
    }

    public FilterBean getFilter(String packageName) {
        return get(KIND_FILTER, packageName, FilterBean.class);
    }

    /** Download status 2 (started) or 3 (receiving). */
    public boolean isDownloading(String packageName) {
        int status = DownloadManager.getInstance().getStatus(packageName);
        return status == 2 || status == 3;
    }

    /** A row of any kind, or a font file, exists for the package. */
    public boolean isDownloaded(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Matches res_key across all kinds, so a saved filter, extra, category or magazine with
        // this key counts as downloaded.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE res_key = ? LIMIT 1", new String[]{packageName});
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return hasPackage(packageName);
    }

    /** Downloaded, and its local file is still there. */
    public boolean isInstalled(String packageName) {
        // Checks run in a fixed order. A font file wins first. Next, a filter row decides alone by
        // its local path, so an extra with the same key is never consulted. A row of any other
        // kind counts through isDownloaded.
        if (hasPackage(packageName)) {
            return true;
        }
        FilterBean filter = getFilter(packageName);
        if (filter != null) {
            // A filter with no local path counts as not installed even though its row exists.
            return filter.getLocalPath() != null && new File(filter.getLocalPath()).exists();
        }
        ExtraBean extra = getExtra(packageName);
        if (extra != null) {
            return extra.getLocalPath() != null && new File(extra.getLocalPath()).exists();
        }
        return isDownloaded(packageName);
    }

    private boolean has(String kind, String key) {
        if (key == null) {
            return false;
        }
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE kind = ? AND res_key = ? LIMIT 1",
                new String[]{kind, key});
        try {
            // Only existence matters, so the query selects a constant and stops at the first row.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private <T> T get(String kind, String key, Class<T> type) {
        if (key == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT json FROM " + TABLE + " WHERE kind = ? AND res_key = ? LIMIT 1",
                new String[]{kind, key});
        try {
            if (cursor.moveToFirst()) {
                // Parses the row into the requested class; the JSON column alone rebuilds the
                // bean.
                return gson.fromJson(cursor.getString(0), type);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Inserts or replaces the row of this kind and key, keeping a given id. Returns the row id,
     * which the caller stores in the bean.
     */
    private synchronized Long put(String kind, String key, int position, Long id, Object bean) {
        // Synchronized so that the lookup of an existing row and the write that follows are not
        // interleaved with another save through put.
        SQLiteDatabase db = getWritableDatabase();
        Long rowId = id;
        // Without an id, an existing row of the same kind and key supplies one. A null key skips
        // the lookup and always inserts a new row.
        if (rowId == null && key != null) {
            Cursor cursor = db.rawQuery("SELECT _id FROM " + TABLE + " WHERE kind = ? AND res_key = ? LIMIT 1",
                    new String[]{kind, key});
            try {
                if (cursor.moveToFirst()) {
                    rowId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("res_key", key);
        values.put("position", position);
        values.put("json", gson.toJson(bean));
        // With an id, CONFLICT_REPLACE removes the row holding that _id and writes this one, so
        // every column, position included, is replaced. Without an id, insert returns the new id,
        // or -1 on failure, and that value goes into the bean as it is.
        if (rowId != null) {
            values.put("_id", rowId);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            rowId = db.insert(TABLE, null, values);
        }
        return rowId;
    }
}
