/*
 * Maps ExtraBean objects to rows of a ten-column SQLite table and back. AbstractDao fills
 * statements through bindValues, stores SQLite's new row id with updateKeyAfterInsert, and
 * rebuilds objects with readKey and readEntity from a cursor offset. Strings and the id may be
 * NULL. The ints and the two booleans are always written, with each boolean encoded as 1 or 0 on
 * the way in and decoded on the way out. Properties, createTable, both bindValues and readEntity
 * must keep one column order.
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
 * greenDAO DAO for ExtraBean rows in EXTRA_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class ExtraBeanDao extends AbstractDao<ExtraBean, Long> {

    /**
     * Must match the name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "EXTRA_BEAN";

    /**
     * Properties of entity ExtraBean.
     */
    public static class Properties {
        /**
         * The ordinal sets the bind index (ordinal + 1) and the cursor offset. For example,
         * DownloadOnGP at ordinal 9 binds at 10 and is read at offset + 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property LocalIndex = new Property(4, int.class, "localIndex", false, "LOCAL_INDEX");
        /**
         * A boolean property maps to an INTEGER column that holds 0 or 1.
         */
        public final static Property Buy = new Property(5, boolean.class, "buy", false, "BUY");
        public final static Property VersionCode = new Property(6, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property DownloadOnGP = new Property(9, boolean.class, "downloadOnGP", false, "DOWNLOAD_ON_GP");
    }

    public ExtraBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession with its cloned config, so loads share that session's identity scope.
     */
    public ExtraBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only NAME, PACKAGE_NAME and LOCAL_PATH accept NULL. The int and boolean fields all have
        // NOT NULL columns.
        db.execSQL("CREATE TABLE " + constraint + "\"EXTRA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"NAME\" TEXT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"STATUS\" INTEGER NOT NULL," + //
                "\"LOCAL_INDEX\" INTEGER NOT NULL," + //
                "\"BUY\" INTEGER NOT NULL," + //
                "\"VERSION_CODE\" INTEGER NOT NULL," + //
                "\"TYPE\" INTEGER NOT NULL," + //
                "\"LOCAL_PATH\" TEXT," + //
                "\"DOWNLOAD_ON_GP\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTRA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExtraBean entity) {
        // The statement is reused, so clearing first makes a skipped null string bind as NULL
        // instead of keeping the previous entity's value.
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
        // The ints are bound unconditionally, and an unset field stores 0.
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getLocalIndex());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(6, entity.isBuy() ? 1L : 0L);
        stmt.bindLong(7, entity.getVersionCode());
        stmt.bindLong(8, entity.getType());
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(9, localPath);
        }
        // Encoded the same way as buy. readEntity relies on this encoding.
        stmt.bindLong(10, entity.isDownloadOnGP() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExtraBean entity) {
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
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getLocalIndex());
        stmt.bindLong(6, entity.isBuy() ? 1L : 0L);
        stmt.bindLong(7, entity.getVersionCode());
        stmt.bindLong(8, entity.getType());
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(9, localPath);
        }
        stmt.bindLong(10, entity.isDownloadOnGP() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ExtraBean readEntity(Cursor cursor, int offset) {
        ExtraBean entity = new ExtraBean();
        // Delegates to the three-argument form so both read paths share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExtraBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setLocalIndex(cursor.getInt(offset + 4));
        // Any nonzero value reads as true, so a stored 1 gives true and 0 gives false, matching
        // the encoding in bindValues.
        entity.setBuy(cursor.getShort(offset + 5) != 0);
        entity.setVersionCode(cursor.getInt(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        // LOCAL_PATH is the only nullable column after PACKAGE_NAME, so it is the only later read
        // that needs an isNull check.
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownloadOnGP(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ExtraBean entity, long rowId) {
        // Writes the id SQLite assigned into the entity. For example, rowId 5 makes getId() return
        // 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExtraBean entity) {
        // Returns null for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExtraBean entity) {
        // True once an id exists, either from the caller or from updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
