/*
 * Builds one DAO per entity table from DaoMaster's config map and hands them out through getters.
 * For each DAO, the constructor clones the config, gives the clone an identity scope of the
 * requested type, creates the DAO with that clone and this session, then registers the DAO under
 * its entity class. That registration lets AbstractDaoSession's class-based calls find the right
 * DAO. The configs must be cloned and scoped before the DAOs are built on them. clear() empties
 * every cache through the kept config fields.
 */
package com.dravelor.recorder.video.container.emoji.bean;

import com.dravelor.recorder.video.magicGif.MagicGifInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The greenDAO session of DaoMaster: one DAO per registered entity, each with its own copy of
 * the table configuration and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, owned by this session. clear() reaches the identity scopes through these
     * fields.
     */
    private final DaoConfig gifSourceBeanDaoConfig;
    private final DaoConfig backgroundCategoryBeanDaoConfig;
    private final DaoConfig cameraSizeBeanDaoConfig;
    private final DaoConfig filterStoryBeanDaoConfig;
    private final DaoConfig filterCategoryBeanDaoConfig;
    private final DaoConfig filterBeanDaoConfig;
    private final DaoConfig backgroundBeanDaoConfig;
    private final DaoConfig extraBeanDaoConfig;
    private final DaoConfig magazineBeanDaoConfig;
    private final DaoConfig pipBeanDaoConfig;

    /**
     * Created once per session, so each getter always returns the same instance.
     */
    private final GifSourceBeanDao gifSourceBeanDao;
    private final BackgroundCategoryBeanDao backgroundCategoryBeanDao;
    private final CameraSizeBeanDao cameraSizeBeanDao;
    private final FilterStoryBeanDao filterStoryBeanDao;
    private final FilterCategoryBeanDao filterCategoryBeanDao;
    private final FilterBeanDao filterBeanDao;
    private final BackgroundBeanDao backgroundBeanDao;
    private final ExtraBeanDao extraBeanDao;
    private final MagazineBeanDao magazineBeanDao;
    private final PipBeanDao pipBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up next belongs to this session's copy, not to the
        // config in DaoMaster's shared map.
        gifSourceBeanDaoConfig = daoConfigMap.get(GifSourceBeanDao.class).clone();
        // With IdentityScopeType.Session, loaded entities are cached by key; with None, nothing is
        // cached.
        gifSourceBeanDaoConfig.initIdentityScope(type);

        backgroundCategoryBeanDaoConfig = daoConfigMap.get(BackgroundCategoryBeanDao.class).clone();
        backgroundCategoryBeanDaoConfig.initIdentityScope(type);

        cameraSizeBeanDaoConfig = daoConfigMap.get(CameraSizeBeanDao.class).clone();
        cameraSizeBeanDaoConfig.initIdentityScope(type);

        filterStoryBeanDaoConfig = daoConfigMap.get(FilterStoryBeanDao.class).clone();
        filterStoryBeanDaoConfig.initIdentityScope(type);

        filterCategoryBeanDaoConfig = daoConfigMap.get(FilterCategoryBeanDao.class).clone();
        filterCategoryBeanDaoConfig.initIdentityScope(type);

        filterBeanDaoConfig = daoConfigMap.get(FilterBeanDao.class).clone();
        filterBeanDaoConfig.initIdentityScope(type);

        backgroundBeanDaoConfig = daoConfigMap.get(BackgroundBeanDao.class).clone();
        backgroundBeanDaoConfig.initIdentityScope(type);

        extraBeanDaoConfig = daoConfigMap.get(ExtraBeanDao.class).clone();
        extraBeanDaoConfig.initIdentityScope(type);

        magazineBeanDaoConfig = daoConfigMap.get(MagazineBeanDao.class).clone();
        magazineBeanDaoConfig.initIdentityScope(type);

        pipBeanDaoConfig = daoConfigMap.get(PipBeanDao.class).clone();
        pipBeanDaoConfig.initIdentityScope(type);

        // Built only after every config is ready. Each DAO gets its scoped config and this
        // session.
        gifSourceBeanDao = new GifSourceBeanDao(gifSourceBeanDaoConfig, this);
        backgroundCategoryBeanDao = new BackgroundCategoryBeanDao(backgroundCategoryBeanDaoConfig, this);
        cameraSizeBeanDao = new CameraSizeBeanDao(cameraSizeBeanDaoConfig, this);
        filterStoryBeanDao = new FilterStoryBeanDao(filterStoryBeanDaoConfig, this);
        filterCategoryBeanDao = new FilterCategoryBeanDao(filterCategoryBeanDaoConfig, this);
        filterBeanDao = new FilterBeanDao(filterBeanDaoConfig, this);
        backgroundBeanDao = new BackgroundBeanDao(backgroundBeanDaoConfig, this);
        extraBeanDao = new ExtraBeanDao(extraBeanDaoConfig, this);
        magazineBeanDao = new MagazineBeanDao(magazineBeanDaoConfig, this);
        pipBeanDao = new PipBeanDao(pipBeanDaoConfig, this);

        // GifSourceBeanDao is registered under MagicGifInfo, so session calls that take a
        // MagicGifInfo object, such as insert, are routed to it. Every other DAO is keyed by its
        // bean class.
        registerDao(MagicGifInfo.class, gifSourceBeanDao);
        registerDao(BackgroundCategoryBean.class, backgroundCategoryBeanDao);
        registerDao(CameraSizeBean.class, cameraSizeBeanDao);
        registerDao(FilterStoryBean.class, filterStoryBeanDao);
        registerDao(FilterCategoryBean.class, filterCategoryBeanDao);
        registerDao(FilterBean.class, filterBeanDao);
        registerDao(BackgroundBean.class, backgroundBeanDao);
        registerDao(ExtraBean.class, extraBeanDao);
        registerDao(MagazineBean.class, magazineBeanDao);
        registerDao(PipBean.class, pipBeanDao);
    }

    /**
     * Empties every identity scope. Objects loaded earlier stay usable, but a later load builds
     * fresh objects from the database instead of returning the cached ones.
     */
    public void clear() {
        gifSourceBeanDaoConfig.clearIdentityScope();
        backgroundCategoryBeanDaoConfig.clearIdentityScope();
        cameraSizeBeanDaoConfig.clearIdentityScope();
        filterStoryBeanDaoConfig.clearIdentityScope();
        filterCategoryBeanDaoConfig.clearIdentityScope();
        filterBeanDaoConfig.clearIdentityScope();
        backgroundBeanDaoConfig.clearIdentityScope();
        extraBeanDaoConfig.clearIdentityScope();
        magazineBeanDaoConfig.clearIdentityScope();
        pipBeanDaoConfig.clearIdentityScope();
    }

    public GifSourceBeanDao getGifSourceBeanDao() {
        return gifSourceBeanDao;
    }

    public BackgroundCategoryBeanDao getBackgroundCategoryBeanDao() {
        return backgroundCategoryBeanDao;
    }

    public CameraSizeBeanDao getCameraSizeBeanDao() {
        return cameraSizeBeanDao;
    }

    public FilterStoryBeanDao getFilterStoryBeanDao() {
        return filterStoryBeanDao;
    }

    public FilterCategoryBeanDao getFilterCategoryBeanDao() {
        return filterCategoryBeanDao;
    }

    public FilterBeanDao getFilterBeanDao() {
        return filterBeanDao;
    }

    public BackgroundBeanDao getBackgroundBeanDao() {
        return backgroundBeanDao;
    }

    public ExtraBeanDao getExtraBeanDao() {
        return extraBeanDao;
    }

    public MagazineBeanDao getMagazineBeanDao() {
        return magazineBeanDao;
    }

    public PipBeanDao getPipBeanDao() {
        return pipBeanDao;
    }
}
