/*
 * Maps FilterStoryBean objects to the FILTER_STORY_BEAN table for greenDAO. The table has only
 * four columns: _id plus three nullable TEXT columns. Every binding is therefore optional, and
 * every read checks for NULL. Property ordinal n is bind index n + 1 and cursor column offset + n,
 * and the CREATE TABLE column order matches. greenDAO calls bindValues when writing, readEntity
 * when loading, and updateKeyAfterInsert right after an insert to hand the row id back.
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
 * greenDAO DAO for FilterStoryBean rows in FILTER_STORY_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class FilterStoryBeanDao extends AbstractDao<FilterStoryBean, Long> {

    public static final String TABLENAME = "FILTER_STORY_BEAN";

    /**
     * Properties of entity FilterStoryBean.
     */
    public static class Properties {
        /**
         * Primary key on _id; the other three properties carry no NOT NULL rule.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Story = new Property(2, String.class, "story", false, "STORY");
        public final static Property LastUpdate = new Property(3, String.class, "lastUpdate", false, "LAST_UPDATE");
    }

    public FilterStoryBeanDao(DaoConfig config) {
        super(config);
    }

    public FilterStoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_STORY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"STORY\" TEXT," + //
                "\"LAST_UPDATE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER_STORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilterStoryBean entity) {
        // Needed here more than anywhere, since every field may be skipped: clearing makes each
        // skipped slot NULL instead of a leftover value.
        stmt.clearBindings();
        Long id = entity.getId();
        // With id null, _id stays NULL and SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        String story = entity.getStory();
        if (story != null) {
            stmt.bindString(3, story);
        }
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(4, lastUpdate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilterStoryBean entity) {
        // Same bindings as the overload above, for Android's SQLiteStatement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        String story = entity.getStory();
        if (story != null) {
            stmt.bindString(3, story);
        }
        String lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindString(4, lastUpdate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 holds _id; offset shifts past other tables' columns in a joined
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FilterStoryBean readEntity(Cursor cursor, int offset) {
        FilterStoryBean entity = new FilterStoryBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FilterStoryBean entity, int offset) {
        // isNull on _id keeps an unsaved row's key null rather than letting getLong report 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL LAST_UPDATE reads back as null, just as a null field was written.
        entity.setLastUpdate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(FilterStoryBean entity, long rowId) {
        // Puts the assigned row id into the entity so it can be updated or deleted later by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FilterStoryBean entity) {
        // Returns null for a null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilterStoryBean entity) {
        // A non-null id sends save to update instead of insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
