/*
 * Maps CameraSizeBean objects, which hold a width, height, bitrate, frame rate and name, to rows
 * of a six-column SQLite table and back. AbstractDao uses bindValues to fill statements,
 * updateKeyAfterInsert to store the new row id in the entity, and readKey and readEntity to
 * rebuild objects from a cursor at a given offset. The four int fields are always written and live
 * in NOT NULL columns, so only the id and the name can be null.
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
 * greenDAO DAO for CameraSizeBean rows in CAMERA_SIZE_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class CameraSizeBeanDao extends AbstractDao<CameraSizeBean, Long> {

    /**
     * Must equal the name written out in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "CAMERA_SIZE_BEAN";

    /**
     * Properties of entity CameraSizeBean.
     */
    public static class Properties {
        /**
         * The ordinal gives the bind index (ordinal + 1) and the cursor offset. For example,
         * Bitrate at ordinal 3 binds at 4 and is read at offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Width = new Property(1, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(2, int.class, "height", false, "HEIGHT");
        public final static Property Bitrate = new Property(3, int.class, "bitrate", false, "BITRATE");
        public final static Property FrameRate = new Property(4, int.class, "frameRate", false, "FRAME_RATE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
    }

    public CameraSizeBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession with its own cloned config.
     */
    public CameraSizeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four int columns are NOT NULL. AUTOINCREMENT makes SQLite assign _id values that are
        // never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"CAMERA_SIZE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"WIDTH\" INTEGER NOT NULL," + //
                "\"HEIGHT\" INTEGER NOT NULL," + //
                "\"BITRATE\" INTEGER NOT NULL," + //
                "\"FRAME_RATE\" INTEGER NOT NULL," + //
                "\"NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMERA_SIZE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CameraSizeBean entity) {
        // Needed because the statement is reused: a null name must not keep the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int fields are bound unconditionally. For example, a 1280 by 720 size binds 1280 at
        // index 2 and 720 at index 3, and an unset field stores 0.
        stmt.bindLong(2, entity.getWidth());
        stmt.bindLong(3, entity.getHeight());
        stmt.bindLong(4, entity.getBitrate());
        stmt.bindLong(5, entity.getFrameRate());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CameraSizeBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getWidth());
        stmt.bindLong(3, entity.getHeight());
        stmt.bindLong(4, entity.getBitrate());
        stmt.bindLong(5, entity.getFrameRate());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key is returned as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CameraSizeBean readEntity(Cursor cursor, int offset) {
        CameraSizeBean entity = new CameraSizeBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CameraSizeBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull checks for the NOT NULL int columns. Offsets 1 to 4 must follow the column
        // order of createTable.
        entity.setWidth(cursor.getInt(offset + 1));
        entity.setHeight(cursor.getInt(offset + 2));
        entity.setBitrate(cursor.getInt(offset + 3));
        entity.setFrameRate(cursor.getInt(offset + 4));
        // A NULL NAME is kept as null.
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(CameraSizeBean entity, long rowId) {
        // Writes the id SQLite assigned back into the entity, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CameraSizeBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CameraSizeBean entity) {
        // True only once an id exists, either set by the caller or after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
