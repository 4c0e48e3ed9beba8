/*
 * Defines schema version 1 as ten entity tables, each handled by its own DAO class.
 * createAllTables issues each DAO's CREATE TABLE. The constructor registers each DAO class so
 * AbstractDaoMaster keeps one config per class in daoConfigMap. newSession passes that map to a
 * DaoSession, which builds the DAOs from it. DevOpenHelper creates all tables when a database is
 * first created.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Registers the DAO classes and creates their tables for schema version 1.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Abstract, so the code that opens the database must supply a subclass. This class provides
     * only table creation for a new database.
     */
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            // This schema version must stay equal to the one passed to super in the DaoMaster
            // constructor.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // ifNotExists is false because onCreate runs on an empty database; a plain CREATE
            // TABLE fails if the table already exists.
            createAllTables(db, false);
        }

    }

    /**
     * Every DAO created here should also be registered in the constructor, and the reverse.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Runs the ten CREATE TABLE statements in turn. With ifNotExists false, the first table
        // that already exists throws and the tables after it are not created.
        GifSourceBeanDao.createTable(db, ifNotExists);
        BackgroundCategoryBeanDao.createTable(db, ifNotExists);
        CameraSizeBeanDao.createTable(db, ifNotExists);
        FilterStoryBeanDao.createTable(db, ifNotExists);
        FilterCategoryBeanDao.createTable(db, ifNotExists);
        FilterBeanDao.createTable(db, ifNotExists);
        BackgroundBeanDao.createTable(db, ifNotExists);
        ExtraBeanDao.createTable(db, ifNotExists);
        MagazineBeanDao.createTable(db, ifNotExists);
        PipBeanDao.createTable(db, ifNotExists);
    }

    /**
     * DaoSession looks up each of these classes in daoConfigMap and clones the result. A DAO left
     * out here makes that lookup return null, and session creation fails.
     */
    public DaoMaster(Database db) {
        super(db, 1);
        registerDaoClass(GifSourceBeanDao.class);
        registerDaoClass(BackgroundCategoryBeanDao.class);
        registerDaoClass(CameraSizeBeanDao.class);
        registerDaoClass(FilterStoryBeanDao.class);
        registerDaoClass(FilterCategoryBeanDao.class);
        registerDaoClass(FilterBeanDao.class);
        registerDaoClass(BackgroundBeanDao.class);
        registerDaoClass(ExtraBeanDao.class);
        registerDaoClass(MagazineBeanDao.class);
        registerDaoClass(PipBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
