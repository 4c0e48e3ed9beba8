/*
 * Maps BackgroundCategoryBean objects to rows of an eight-column SQLite table and back.
 * AbstractDao fills insert and update statements through bindValues, copies SQLite's new row id
 * into the entity with updateKeyAfterInsert, and rebuilds objects from cursors with readKey and
 * readEntity starting at a given offset. Nullable fields travel as SQL NULL. localIndex is a
 * primitive, so it is always bound and its column is NOT NULL. Properties, createTable, both
 * bindValues and readEntity have to change together and keep the same column order.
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
 * greenDAO DAO for BackgroundCategoryBean rows in BACKGROUND_CATEGORY_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class BackgroundCategoryBeanDao extends AbstractDao<BackgroundCategoryBean, Long> {

    /**
     * Must match the table name repeated literally in createTable and dropTable.
     */
    public static final String TABLENAME = "BACKGROUND_CATEGORY_BEAN";

    /**
     * Properties of entity BackgroundCategoryBean.
     */
    public static class Properties {
        /**
         * Each ordinal fixes the column's bind index (ordinal + 1) and its cursor offset. For
         * example, LocalIndex at ordinal 6 binds at 7 and is read at offset + 6, and SelectedId at
         * ordinal 7 binds at 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property LocalPath = new Property(4, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property LocalIconPath = new Property(5, String.class, "localIconPath", false, "LOCAL_ICON_PATH");
        /**
         * Declared with int.class, matching the primitive field and the NOT NULL column.
         */
        public final static Property LocalIndex = new Property(6, int.class, "localIndex", false, "LOCAL_INDEX");
        public final static Property SelectedId = new Property(7, Long.class, "selectedId", false, "SELECTED_ID");
    }

    /**
     * Builds the DAO from a bare config, with no session.
     */
    public BackgroundCategoryBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession, which hands over its cloned config so this DAO shares that session's
     * identity scope.
     */
    public BackgroundCategoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the table is created only if it is missing, so repeated calls are
        // harmless.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps row ids from being reused after deletes. LOCAL_INDEX is NOT NULL
        // because the int field always has a value; the other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BACKGROUND_CATEGORY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"NAME\" TEXT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"ICON\" TEXT," + //
                "\"LOCAL_PATH\" TEXT," + //
                "\"LOCAL_ICON_PATH\" TEXT," + //
                "\"LOCAL_INDEX\" INTEGER NOT NULL," + //
                "\"SELECTED_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BACKGROUND_CATEGORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BackgroundCategoryBean entity) {
        // Clearing matters because the statement is reused: a field skipped below as null must
        // become NULL, not keep the previous entity's binding.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite assigns the next row id on insert.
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
        String localIconPath = entity.getLocalIconPath();
        if (localIconPath != null) {
            stmt.bindString(6, localIconPath);
        }
        // Bound unconditionally because an int cannot be null. An unset field stores 0, which
        // satisfies NOT NULL.
        stmt.bindLong(7, entity.getLocalIndex());
        Long selectedId = entity.getSelectedId();
        // A null selectedId leaves parameter 8 as NULL.
        if (selectedId != null) {
            stmt.bindLong(8, selectedId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BackgroundCategoryBean entity) {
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
        String localIconPath = entity.getLocalIconPath();
        if (localIconPath != null) {
            stmt.bindString(6, localIconPath);
        }
        stmt.bindLong(7, entity.getLocalIndex());
        Long selectedId = entity.getSelectedId();
        if (selectedId != null) {
            stmt.bindLong(8, selectedId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first column read, at offset + 0. A NULL key is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BackgroundCategoryBean readEntity(Cursor cursor, int offset) {
        BackgroundCategoryBean entity = new BackgroundCategoryBean();
        // Delegates to the three-argument form so both read paths use one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BackgroundCategoryBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalIconPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No isNull check is needed here because the column is NOT NULL.
        entity.setLocalIndex(cursor.getInt(offset + 6));
        // Keeps a NULL SELECTED_ID as null instead of turning it into 0.
        entity.setSelectedId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(BackgroundCategoryBean entity, long rowId) {
        // Receives the id SQLite assigned. For example, rowId 7 makes getId() return 7, so later
        // update() calls address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BackgroundCategoryBean entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BackgroundCategoryBean entity) {
        // True only after an id has been set by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
