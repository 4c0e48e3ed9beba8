/*
 * Maps FilterBean objects to rows of the FILTER_BEAN SQLite table for greenDAO's AbstractDao,
 * which calls these methods from its own insert, update, load and query paths. createTable and
 * dropTable manage the table. The two bindValues overloads write an entity into a prepared
 * statement, readEntity rebuilds one from a cursor row, and the key methods tie the entity's id to
 * the row id. Property ordinal n is bound at index n + 1 and read at offset + n, and the CREATE
 * TABLE column list follows the same order. Reordering one of these without the others silently
 * swaps fields.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO for FilterBean rows in FILTER_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class FilterBeanDao extends AbstractDao<FilterBean, Long> {

    public static final String TABLENAME = "FILTER_BEAN";

    /**
     * Properties of entity FilterBean.
     */
    public static class Properties {
        /**
         * The only primary-key property, mapped to the _id column; queries built with these
         * Property constants use the column names given here.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property CategoryId = new Property(5, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property DownloadUrl = new Property(6, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        /**
         * Declared as int.class, so its column is NOT NULL and bindValues always binds it instead
         * of skipping it when null.
         */
        public final static Property VersionCode = new Property(7, int.class, "versionCode", false, "VERSION_CODE");
    }

    public FilterBeanDao(DaoConfig config) {
        super(config);
    }

    public FilterBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when FILTER_BEAN already exists, so
        // schema setup can run it repeatedly; with false a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"NAME\" TEXT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"ICON\" TEXT," + //
                "\"LOCAL_PATH\" TEXT," + //
                "\"CATEGORY_ID\" TEXT," + //
                "\"DOWNLOAD_URL\" TEXT," + //
                "\"VERSION_CODE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilterBean entity) {
        // The statement is reused across entities, so clearing comes first. Any field skipped
        // below as null stays unbound, which SQLite stores as NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves the _id slot NULL, so on insert SQLite's AUTOINCREMENT picks the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(6, categoryId);
        }
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }
        // Always bound; a version code never set is stored as 0.
        stmt.bindLong(8, entity.getVersionCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilterBean entity) {
        // Binds exactly as the DatabaseStatement overload but on the plain Android statement type;
        // the two must change together or the two write paths store different rows.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(3, packageName);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(6, categoryId);
        }
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(7, downloadUrl);
        }
        stmt.bindLong(8, entity.getVersionCode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the window that starts at offset. Offset is above 0 when
        // this table's columns follow another table's in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FilterBean readEntity(Cursor cursor, int offset) {
        FilterBean entity = new FilterBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FilterBean entity, int offset) {
        // Checking isNull keeps a NULL _id as a null Long, where getLong alone would return 0 and
        // make the entity look stored under key 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCategoryId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // No null check is needed because the column is NOT NULL.
        entity.setVersionCode(cursor.getInt(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(FilterBean entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so later update or delete calls
        // find the same row. For example, the first insert into a newly created table sets id to
        // 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FilterBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilterBean entity) {
        // greenDAO's save updates when this is true and inserts otherwise.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
