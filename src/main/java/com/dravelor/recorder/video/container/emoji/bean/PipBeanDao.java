/*
 * Maps PipBean objects to rows of a SQLite table and back, on top of greenDAO's AbstractDao.
 * Properties describes each column, and createTable and dropTable manage the schema. On insert or
 * update, greenDAO calls bindValues to copy an entity's fields into a prepared statement. On load,
 * it calls readKey and readEntity to rebuild entities from cursor rows. After an insert,
 * updateKeyAfterInsert writes the generated key back into the entity, so later updates and deletes
 * can find its row.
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
 * greenDAO DAO for PipBean rows in PIP_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class PipBeanDao extends AbstractDao<PipBean, Long> {

    /**
     * Must match the table name written into the createTable and dropTable SQL strings.
     */
    public static final String TABLENAME = "PIP_BEAN";

    /**
     * Properties of entity PipBean.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. Id
         * is the only property flagged as primary key, and its Long type lets null mean the entity
         * has no row yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The int properties map to INTEGER NOT NULL columns, and the String properties map to
         * nullable TEXT columns.
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property UnLock = new Property(3, int.class, "unLock", false, "UN_LOCK");
        public final static Property Color = new Property(4, int.class, "color", false, "COLOR");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property LocalIndex = new Property(6, int.class, "localIndex", false, "LOCAL_INDEX");
        public final static Property ImageUrl = new Property(7, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property PackageName = new Property(8, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property IdInStore = new Property(9, String.class, "idInStore", false, "ID_IN_STORE");
        public final static Property DownloadUrl = new Property(10, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property Size = new Property(11, String.class, "size", false, "SIZE");
        public final static Property Category = new Property(12, String.class, "category", false, "CATEGORY");
        public final static Property TypeInStore = new Property(13, String.class, "typeInStore", false, "TYPE_IN_STORE");
        public final static Property ApkUri = new Property(14, String.class, "apkUri", false, "APK_URI");
    }

    public PipBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form also gives greenDAO the DaoSession that owns this DAO; the other form passes no
     * session.
     */
    public PipBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when PIP_BEAN already exists, instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The five int fields are declared NOT NULL because bindValues always binds them, while
        // every TEXT column may stay NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PIP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"NAME\" TEXT," + //
                "\"TYPE\" INTEGER NOT NULL," + //
                "\"UN_LOCK\" INTEGER NOT NULL," + //
                "\"COLOR\" INTEGER NOT NULL," + //
                "\"STATUS\" INTEGER NOT NULL," + //
                "\"LOCAL_INDEX\" INTEGER NOT NULL," + //
                "\"IMAGE_URL\" TEXT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"ID_IN_STORE\" TEXT," + //
                "\"DOWNLOAD_URL\" TEXT," + //
                "\"SIZE\" TEXT," + //
                "\"CATEGORY\" TEXT," + //
                "\"TYPE_IN_STORE\" TEXT," + //
                "\"APK_URI\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PIP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PipBean entity) {
        // Clearing first matters because greenDAO reuses statements: a field that is null now
        // stays unbound, which SQLite stores as NULL, rather than keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the _id itself;
        // updateKeyAfterInsert then copies that value into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive ints cannot be null, so they are always bound. Parameters 3 to 7 are ordinals
        // 2 to 6 plus one.
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getUnLock());
        stmt.bindLong(5, entity.getColor());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getLocalIndex());
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(9, packageName);
        }
        String idInStore = entity.getIdInStore();
        if (idInStore != null) {
            stmt.bindString(10, idInStore);
        }
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(11, downloadUrl);
        }
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(12, size);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(13, category);
        }
        String typeInStore = entity.getTypeInStore();
        if (typeInStore != null) {
            stmt.bindString(14, typeInStore);
        }
        String apkUri = entity.getApkUri();
        if (apkUri != null) {
            stmt.bindString(15, apkUri);
        }
    }

    /**
     * Binds exactly like the DatabaseStatement overload, index for index; any column change must
     * be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PipBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getUnLock());
        stmt.bindLong(5, entity.getColor());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getLocalIndex());
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(9, packageName);
        }
        String idInStore = entity.getIdInStore();
        if (idInStore != null) {
            stmt.bindString(10, idInStore);
        }
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(11, downloadUrl);
        }
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(12, size);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(13, category);
        }
        String typeInStore = entity.getTypeInStore();
        if (typeInStore != null) {
            stmt.bindString(14, typeInStore);
        }
        String apkUri = entity.getApkUri();
        if (apkUri != null) {
            stmt.bindString(15, apkUri);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, and the key is the
        // entity's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PipBean readEntity(Cursor cursor, int offset) {
        PipBean entity = new PipBean();
        // Creates an empty PipBean and lets the three-argument overload fill every field.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PipBean entity, int offset) {
        // Nullable columns are checked with isNull before reading. The int columns at offsets 2 to
        // 6 are read directly, relying on createTable's NOT NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setUnLock(cursor.getInt(offset + 3));
        entity.setColor(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setLocalIndex(cursor.getInt(offset + 6));
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPackageName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIdInStore(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDownloadUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSize(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCategory(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTypeInStore(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setApkUri(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(PipBean entity, long rowId) {
        // rowId is the row SQLite just inserted; for an INTEGER PRIMARY KEY column it equals _id,
        // so storing it links the entity to its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PipBean entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PipBean entity) {
        // Unlike getKey, this expects a non-null entity. It is true once the entity has been
        // inserted or loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
