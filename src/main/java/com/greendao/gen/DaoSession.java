/*
 * Builds one DAO per entity from the master's shared configs and registers each under its entity
 * class. Each DAO gets a cloned config with its own identity scope.
 */
package com.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session over the database: a DAO for each entity, found by entity class with getDao.
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the configs other sessions clone.
        // A DAO class missing from the map makes get return null, and the clone call then throws.
        DaoConfig favoriteModelDaoConfig = daoConfigMap.get(FavoriteModelDao.class).clone();
        favoriteModelDaoConfig.initIdentityScope(type);
        DaoConfig noticeModelDaoConfig = daoConfigMap.get(NoticeModelDao.class).clone();
        noticeModelDaoConfig.initIdentityScope(type);
        DaoConfig screenshotModelDaoConfig = daoConfigMap.get(ScreenshotModelDao.class).clone();
        screenshotModelDaoConfig.initIdentityScope(type);
        DaoConfig videoModelDaoConfig = daoConfigMap.get(VideoModelDao.class).clone();
        videoModelDaoConfig.initIdentityScope(type);

        // registerDao links each entity class to its DAO, so the session's generic insert, load
        // and delete calls can find it.
        registerDao(FavoriteModel.class, new FavoriteModelDao(favoriteModelDaoConfig, this));
        registerDao(NoticeModel.class, new NoticeModelDao(noticeModelDaoConfig, this));
        registerDao(ScreenshotModel.class, new ScreenshotModelDao(screenshotModelDaoConfig, this));
        registerDao(VideoModel.class, new VideoModelDao(videoModelDaoConfig, this));
    }
}
