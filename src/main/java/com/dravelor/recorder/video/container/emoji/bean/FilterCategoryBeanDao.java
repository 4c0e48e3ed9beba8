/*
 * Maps FilterCategoryBean objects to the FILTER_CATEGORY_BEAN table for greenDAO. The table has
 * seven columns: _id, five nullable TEXT columns and LOCK_POSITION as INTEGER NOT NULL. Writes go
 * through bindValues, reads through readEntity, and the key methods link the entity id to SQLite's
 * row id after insert. Ordinal n in Properties is bind index n + 1 and cursor column offset + n,
 * so the Properties list, the CREATE TABLE list, both bindValues and readEntity must keep one
 * order.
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
 * greenDAO DAO for FilterCategoryBean rows in FILTER_CATEGORY_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class FilterCategoryBeanDao extends AbstractDao<FilterCategoryBean, Long> {

    public static final String TABLENAME = "FILTER_CATEGORY_BEAN";

    /**
     * Properties of entity FilterCategoryBean.
     */
    public static class Properties {
        /**
         * Primary key on _id; greenDAO loads and deletes by this column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CategoryId = new Property(1, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property FirstFilterId = new Property(5, String.class, "firstFilterId", false, "FIRST_FILTER_ID");
        /**
         * Ordinal 6, so it is bound at index 7 and read at offset + 6; being int it maps to a NOT
         * NULL column.
         */
        public final static Property LockPosition = new Property(6, int.class, "lockPosition", false, "LOCK_POSITION");
    }

    public FilterCategoryBeanDao(DaoConfig config) {
        super(config);
    }

    public FilterCategoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the same call run on a database that already has the table without
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILTER_CATEGORY_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"CATEGORY_ID\" TEXT," + //
                "\"NAME\" TEXT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"ICON_URL\" TEXT," + //
                "\"FIRST_FILTER_ID\" TEXT," + //
                "\"LOCK_POSITION\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILTER_CATEGORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilterCategoryBean entity) {
        // Clearing first leaves every null field below unbound, which SQLite writes as NULL;
        // without it a reused statement would keep the last entity's strings.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving index 1 NULL for an unsaved entity lets AUTOINCREMENT choose the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(2, categoryId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
        String firstFilterId = entity.getFirstFilterId();
        if (firstFilterId != null) {
            stmt.bindString(6, firstFilterId);
        }
        // Bound even when never set, so a new object stores its default -1.
        stmt.bindLong(7, entity.getLockPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilterCategoryBean entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; keep both
        // identical.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(2, categoryId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
        String firstFilterId = entity.getFirstFilterId();
        if (firstFilterId != null) {
            stmt.bindString(6, firstFilterId);
        }
        stmt.bindLong(7, entity.getLockPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's slice of the cursor, offset being
        // where that slice begins.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FilterCategoryBean readEntity(Cursor cursor, int offset) {
        FilterCategoryBean entity = new FilterCategoryBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FilterCategoryBean entity, int offset) {
        // Each nullable column is tested with isNull so SQL NULL becomes Java null, not 0 or an
        // empty value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirstFilterId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Plain getInt because LOCK_POSITION is NOT NULL; a stored -1 comes back as -1.
        entity.setLockPosition(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(FilterCategoryBean entity, long rowId) {
        // Stores the new row id in the entity so that later updates and deletes address that row;
        // inserting into a fresh table gives 1, then 2, and so on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FilterCategoryBean entity) {
        // Returns null for a null entity rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilterCategoryBean entity) {
        // True means the entity already has a row, which makes save take the update path.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
