/*
 * Maps MagicGifInfo objects to the GIF_SOURCE_BEAN table through greenDAO. Column names differ
 * from the accessors used: _id holds createTime, FOLDER_PATH holds fileName, FILE_PREFIX_NAME
 * holds filePath, COUNT holds status, M_IS_LOCK_MAIN holds available, and PKG_NAME holds url. The
 * bind indexes 1 to 6, the Property ordinals 0 to 5 and the cursor offsets all follow the same
 * column order. Changing one means changing the others.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dravelor.recorder.video.magicGif.MagicGifInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GifSourceBeanDao extends AbstractDao<MagicGifInfo, Long> {

    /**
     * Must equal the table name written into the CREATE TABLE statement below.
     */
    public static final String TABLENAME = "GIF_SOURCE_BEAN";

    /**
     * Properties of entity MagicGifInfo.
     */
    public static class Properties {
        /**
         * The ordinal and column name here must line up with the bind index minus one and with the
         * cursor offset in readEntity.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property folderPath = new Property(1, String.class, "folderPath", false, "FOLDER_PATH");
        public final static Property filePrefixName = new Property(2, String.class, "filePrefixName", false, "FILE_PREFIX_NAME");
        public final static Property count = new Property(3, int.class, "count", false, "COUNT");
        public final static Property mIsLockMain = new Property(4, boolean.class, "mIsLockMain", false, "M_IS_LOCK_MAIN");
        public final static Property pkgName = new Property(5, String.class, "pkgName", false, "PKG_NAME");
    }


    public GifSourceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls leave an existing table alone instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GIF_SOURCE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FOLDER_PATH\" TEXT," + // 1: folderPath
                "\"FILE_PREFIX_NAME\" TEXT," + // 2: filePrefixName
                "\"COUNT\" INTEGER NOT NULL ," + // 3: count
                "\"M_IS_LOCK_MAIN\" INTEGER NOT NULL ," + // 4: mIsLockMain
                "\"PKG_NAME\" TEXT);"); // 5: pkgName
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagicGifInfo entity) {
        // Clearing first stops a reused statement from keeping a value from the previous entity
        // when a field here is null and left unbound.
        stmt.clearBindings();

        // The primary key is the entity's createTime. When it is null, _id stays unbound, so
        // SQLite assigns a rowid because the column is INTEGER PRIMARY KEY.
        Long id = entity.getCreateTime();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String folderPath = entity.getFileName();
        if (folderPath != null) {
            stmt.bindString(2, folderPath);
        }

        String filePrefixName = entity.getFilePath();
        if (filePrefixName != null) {
            stmt.bindString(3, filePrefixName);
        }
        // COUNT and M_IS_LOCK_MAIN are NOT NULL, so they are always bound; the boolean is stored
        // as 1 or 0.
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.isAvailable()? 1L: 0L);

        String pkgName = entity.getUrl();
        if (pkgName != null) {
            stmt.bindString(6, pkgName);
        }
    }

    /**
     * Same mapping for the platform SQLiteStatement. Both bindValues overloads must change
     * together or the two write paths will disagree.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MagicGifInfo entity) {
        stmt.clearBindings();

        Long id = entity.getCreateTime();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String folderPath = entity.getFileName();
        if (folderPath != null) {
            stmt.bindString(2, folderPath);
        }

        String filePrefixName = entity.getFilePath();
        if (filePrefixName != null) {
            stmt.bindString(3, filePrefixName);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.isAvailable()? 1L: 0L);

        String pkgName = entity.getUrl();
        if (pkgName != null) {
            stmt.bindString(6, pkgName);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this row's block, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MagicGifInfo readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order. For a plain query, offset is 0 and the
        // url comes from cursor column 5.
        MagicGifInfo entity = new MagicGifInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderPath
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePrefixName
                cursor.getInt(offset + 3), // count
                cursor.getShort(offset + 4) != 0, // mIsLockMain
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // pkgName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagicGifInfo entity, int offset) {
        // Refreshes an existing object in place, using the same column-to-setter mapping as above.
        entity.setCreateTime(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setAvailable(cursor.getShort(offset + 4) != 0);
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagicGifInfo entity, long rowId) {
        // Writes the new row id back as createTime; for example, inserting with a null createTime
        // and getting rowId 7 makes getCreateTime return 7.
        entity.setCreateTime(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagicGifInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getCreateTime();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(MagicGifInfo entity) {
        // An entity counts as keyed only once createTime is set.
        return entity.getCreateTime() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to greenDAO that MagicGifInfo objects can be updated in place.
        return true;
    }

}
