/*
 * Maps MagazineBean objects to the 22-column MAGAZINE_BEAN table for greenDAO. The table holds
 * strings, ints and two booleans stored as 0 or 1. greenDAO writes through the two matching
 * bindValues overloads and reads through readEntity. After an insert it stores the row id through
 * updateKeyAfterInsert, and it decides between insert and update through hasKey. Ordinal n in
 * Properties is bind index n + 1 and cursor column offset + n, and CREATE TABLE lists columns in
 * that same order. VersionCode, for example, is ordinal 17, bound at 18 and read at offset + 17,
 * so moving one column shifts every later mapping.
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
 * greenDAO DAO for MagazineBean rows in MAGAZINE_BEAN. The property ordinals, the column order of
 * createTable, the bind index (ordinal + 1) and the cursor offsets all follow one order.
 */
public class MagazineBeanDao extends AbstractDao<MagazineBean, Long> {

    public static final String TABLENAME = "MAGAZINE_BEAN";

    /**
     * Properties of entity MagazineBean.
     */
    public static class Properties {
        /**
         * Primary key on _id, the only Long property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * int properties map to INTEGER NOT NULL columns and are always bound, even when never set
         * (then 0).
         */
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        /**
         * boolean property stored in an INTEGER NOT NULL column as 1 for true and 0 for false.
         */
        public final static Property UnLock = new Property(3, boolean.class, "unLock", false, "UN_LOCK");
        public final static Property Color = new Property(4, String.class, "color", false, "COLOR");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property LocalIndex = new Property(6, int.class, "localIndex", false, "LOCAL_INDEX");
        public final static Property ImageUrl = new Property(7, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property PackageName = new Property(8, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property DownloadUrl = new Property(9, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property Size = new Property(10, String.class, "size", false, "SIZE");
        public final static Property ApkUrl = new Property(11, String.class, "apkUrl", false, "APK_URL");
        public final static Property ModuleId = new Property(12, String.class, "moduleId", false, "MODULE_ID");
        public final static Property Story = new Property(13, String.class, "story", false, "STORY");
        public final static Property Icon = new Property(14, String.class, "icon", false, "ICON");
        public final static Property Preview = new Property(15, String.class, "preview", false, "PREVIEW");
        /**
         * The column is LASTUPDATE, one word, unlike FilterStoryBean's LAST_UPDATE.
         */
        public final static Property Lastupdate = new Property(16, String.class, "lastupdate", false, "LASTUPDATE");
        public final static Property VersionCode = new Property(17, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property Author = new Property(18, String.class, "author", false, "AUTHOR");
        public final static Property AuthorUrl = new Property(19, String.class, "authorUrl", false, "AUTHOR_URL");
        public final static Property SrcImageNum = new Property(20, int.class, "srcImageNum", false, "SRC_IMAGE_NUM");
        /**
         * Last ordinal, 21, bound at index 22; the table has 22 columns in all, counting _id.
         */
        public final static Property SupportVideo = new Property(21, boolean.class, "supportVideo", false, "SUPPORT_VIDEO");
    }

    public MagazineBeanDao(DaoConfig config) {
        super(config);
    }

    public MagazineBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Five int columns (TYPE, STATUS, LOCAL_INDEX, VERSION_CODE, SRC_IMAGE_NUM) and two
        // boolean columns (UN_LOCK, SUPPORT_VIDEO) are NOT NULL; every TEXT column may be NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAGAZINE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + //
                "\"NAME\" TEXT," + //
                "\"TYPE\" INTEGER NOT NULL," + //
                "\"UN_LOCK\" INTEGER NOT NULL," + //
                "\"COLOR\" TEXT," + //
                "\"STATUS\" INTEGER NOT NULL," + //
                "\"LOCAL_INDEX\" INTEGER NOT NULL," + //
                "\"IMAGE_URL\" TEXT," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"DOWNLOAD_URL\" TEXT," + //
                "\"SIZE\" TEXT," + //
                "\"APK_URL\" TEXT," + //
                "\"MODULE_ID\" TEXT," + //
                "\"STORY\" TEXT," + //
                "\"ICON\" TEXT," + //
                "\"PREVIEW\" TEXT," + //
                "\"LASTUPDATE\" TEXT," + //
                "\"VERSION_CODE\" INTEGER NOT NULL," + //
                "\"AUTHOR\" TEXT," + //
                "\"AUTHOR_URL\" TEXT," + //
                "\"SRC_IMAGE_NUM\" INTEGER NOT NULL," + //
                "\"SUPPORT_VIDEO\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGAZINE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagazineBean entity) {
        // Clearing first matters because the statement is reused. Each string skipped as null
        // stays unbound and is stored as NULL, not the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL so AUTOINCREMENT assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive fields are bound unconditionally, keeping the NOT NULL columns filled.
        stmt.bindLong(3, entity.getType());
        // A boolean becomes 1L or 0L. For example, unLock true and supportVideo false bind 1 at
        // index 4 and 0 at index 22.
        stmt.bindLong(4, entity.getUnLock() ? 1L : 0L);
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
        // STATUS and LOCAL_INDEX sit between COLOR and IMAGE_URL, at indexes 6 and 7.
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
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(10, downloadUrl);
        }
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(11, size);
        }
        String apkUrl = entity.getApkUrl();
        if (apkUrl != null) {
            stmt.bindString(12, apkUrl);
        }
        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(13, moduleId);
        }
        String story = entity.getStory();
        if (story != null) {
            stmt.bindString(14, story);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(15, icon);
        }
        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(16, preview);
        }
        String lastupdate = entity.getLastupdate();
        if (lastupdate != null) {
            stmt.bindString(17, lastupdate);
        }
        // VERSION_CODE comes between LASTUPDATE and AUTHOR, at index 18.
        stmt.bindLong(18, entity.getVersionCode());
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(19, author);
        }
        String authorUrl = entity.getAuthorUrl();
        if (authorUrl != null) {
            stmt.bindString(20, authorUrl);
        }
        // SRC_IMAGE_NUM and SUPPORT_VIDEO close the list at indexes 21 and 22.
        stmt.bindLong(21, entity.getSrcImageNum());
        stmt.bindLong(22, entity.getSupportVideo() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagazineBean entity) {
        // Identical bindings for Android's SQLiteStatement; a change to one overload must be made
        // to the other.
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
        stmt.bindLong(4, entity.getUnLock() ? 1L : 0L);
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(5, color);
        }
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
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(10, downloadUrl);
        }
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(11, size);
        }
        String apkUrl = entity.getApkUrl();
        if (apkUrl != null) {
            stmt.bindString(12, apkUrl);
        }
        String moduleId = entity.getModuleId();
        if (moduleId != null) {
            stmt.bindString(13, moduleId);
        }
        String story = entity.getStory();
        if (story != null) {
            stmt.bindString(14, story);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(15, icon);
        }
        String preview = entity.getPreview();
        if (preview != null) {
            stmt.bindString(16, preview);
        }
        String lastupdate = entity.getLastupdate();
        if (lastupdate != null) {
            stmt.bindString(17, lastupdate);
        }
        stmt.bindLong(18, entity.getVersionCode());
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(19, author);
        }
        String authorUrl = entity.getAuthorUrl();
        if (authorUrl != null) {
            stmt.bindString(20, authorUrl);
        }
        stmt.bindLong(21, entity.getSrcImageNum());
        stmt.bindLong(22, entity.getSupportVideo() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key from column offset + 0. Offset exceeds 0 when the cursor holds another table's
        // columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MagazineBean readEntity(Cursor cursor, int offset) {
        // Builds an empty MagazineBean and fills every field from the row through the
        // three-argument readEntity.
        MagazineBean entity = new MagazineBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagazineBean entity, int offset) {
        // isNull on _id keeps a NULL key as null instead of the 0 that getLong would give.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // int columns are read without isNull because they are NOT NULL.
        entity.setType(cursor.getInt(offset + 2));
        // Any non-zero stored value reads as true. The 1 and 0 written by bindValues come back as
        // true and false.
        entity.setUnLock(cursor.getShort(offset + 3) != 0);
        entity.setColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setLocalIndex(cursor.getInt(offset + 6));
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPackageName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownloadUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setApkUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setModuleId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStory(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIcon(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPreview(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLastupdate(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Offset + 17 matches bind index 18 above.
        entity.setVersionCode(cursor.getInt(offset + 17));
        entity.setAuthor(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAuthorUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSrcImageNum(cursor.getInt(offset + 20));
        // The final column, offset + 21, read the same way as UN_LOCK.
        entity.setSupportVideo(cursor.getShort(offset + 21) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MagazineBean entity, long rowId) {
        // Writes the assigned row id into the entity so later updates and deletes find its row;
        // the first insert into a new table sets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagazineBean entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MagazineBean entity) {
        // True sends greenDAO's save to update; false sends it to insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows greenDAO's update methods to write existing MAGAZINE_BEAN rows for this
        // entity.
        return true;
    }

}
