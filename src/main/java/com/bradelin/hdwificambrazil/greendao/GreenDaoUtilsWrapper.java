/*
 * Static entry point that routes app code to one shared GreenDaoUtils, created when the class
 * loads from the application instance. Generic calls pass straight through. Typed helpers build
 * greenDAO queries for notices, screenshots, videos and favorites: newest first by Id, paged by a
 * 1-based page index, optionally filtered by device or user. Every list helper returns its result
 * or a new empty list.
 */
package com.bradelin.hdwificambrazil.greendao;

import com.greendao.gen.FavoriteModel;
import com.greendao.gen.FavoriteModelDao;
import com.greendao.gen.NoticeModel;
import com.greendao.gen.NoticeModelDao;
import com.greendao.gen.ScreenshotModel;
import com.greendao.gen.ScreenshotModelDao;
import com.greendao.gen.VideoModel;
import com.greendao.gen.VideoModelDao;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class GreenDaoUtilsWrapper {

    /**
     * Built during class initialization, so the application instance must already exist when this
     * class is first used.
     */
    public static GreenDaoUtils greenDaoUtils = new GreenDaoUtils(HdwificambrazilApplication.Instance());

    public static void insert(Object object) {
        greenDaoUtils.insert(object);
    }

    public static void insertOrReplace(Object object) {
        greenDaoUtils.insertOrReplace(object);
    }

    public static void update(Object object) {
        greenDaoUtils.update(object);
    }

    public static void delete(Object object) {
        greenDaoUtils.delete(object);
    }

    /**
     * 通过id删除数据
     */
    public static void deleteByKey(Class<? extends Object> clazz, String id) {
        greenDaoUtils.deleteByKey(clazz, id);
    }

    /**
     * 删除所有数据
     */

    public static void deleteAll(Class<? extends Object> clazz) {
        greenDaoUtils.deleteAll(clazz);
    }

    /**
     * id查询
     */

    public static <T> T queryByKey(Class<T> clazz, String id) {
        return greenDaoUtils.queryByKey(clazz, id);
    }

    /**
     * 查询
     */

    public static <T> List<T> query(Class<T> clazz, String where, String... args) {
        return greenDaoUtils.query(clazz, where, args);
    }

    /**
     * Despite the parameter, this returns every row of whatever entity class is given.
     */
    public static <T> List<T> queryNoticeList(Class<T> clazz) {
        return greenDaoUtils.queryAll(clazz);
    }


    public static List<NoticeModel> queryNoticeList(int pageIndex, int pageSize) {
        // Paging: pageIndex is 1-based. Page 2 with size 20 gives offset (2-1)*20 = 20 and limit
        // 20, so rows 21-40 counting from the highest Id.
        List<NoticeModel> list = ((NoticeModelDao) greenDaoUtils.getDao(NoticeModel.class)).queryBuilder().orderDesc(NoticeModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).list();
        // Callers always get a fresh list, never null, whatever the query returns.
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 按MiId 告警信息查询列表
     */
    public static List<NoticeModel> queryNoticeListByDeviceId(String miId, int pageIndex, int pageSize) {
        // The where is added after limit in the chain; QueryBuilder builds the SQL only at list(),
        // so the device filter still applies before paging.
        List<NoticeModel> list = ((NoticeModelDao) greenDaoUtils.getDao(NoticeModel.class)).queryBuilder().orderDesc(NoticeModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).where(NoticeModelDao.Properties.DeviceId.eq(miId)).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 按DeviceId分组查询, 每个设备一条
     */
    public static List<NoticeModel> queryNoticeModelAll() {
        NoticeModelDao noticeModelDao = ((NoticeModelDao) greenDaoUtils.getDao(NoticeModel.class));
        // The StringCondition puts "1 GROUP BY <device column>" after WHERE. The always-true 1
        // lets GROUP BY follow, so SQLite returns one row per distinct device id. There is no
        // paging or ordering here.
        List<NoticeModel> list = noticeModelDao.queryBuilder().where(new WhereCondition.StringCondition("1 GROUP BY " + NoticeModelDao.Properties.DeviceId.columnName)).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public static List<ScreenshotModel> queryScreenshotAll(int pageIndex, int pageSize) {
        ScreenshotModelDao screenshotModelDao = ((ScreenshotModelDao) greenDaoUtils.getDao(ScreenshotModel.class));
        // Same 1-based paging as the notice list; page 1 with size 10 gives offset 0, limit 10.
        List<ScreenshotModel> list = screenshotModelDao.queryBuilder().orderDesc(ScreenshotModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public static List<ScreenshotModel> getScreenshotIdAll(String deviceId, int pageIndex, int pageSize) {
        ScreenshotModelDao screenshotModelDao = ((ScreenshotModelDao) greenDaoUtils.getDao(ScreenshotModel.class));
        // Only screenshots whose device id equals deviceId, then paged newest first.
        List<ScreenshotModel> list = screenshotModelDao.queryBuilder().orderDesc(ScreenshotModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).where(ScreenshotModelDao.Properties.DeviceId.eq(deviceId)).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }


    public static List<VideoModel> queryVideoModelAll(int pageIndex, int pageSize) {
        VideoModelDao videoModelDao = ((VideoModelDao) greenDaoUtils.getDao(VideoModel.class));
        // All videos paged newest first by Id; offset is (pageIndex-1)*pageSize.
        List<VideoModel> list = videoModelDao.queryBuilder().orderDesc(VideoModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public static List<VideoModel> getVideoModelIdAll(String deviceId, int pageIndex, int pageSize) {
        VideoModelDao videoModelDao = ((VideoModelDao) greenDaoUtils.getDao(VideoModel.class));
        // Videos for one device; the filter is applied before offset and limit.
        List<VideoModel> list = videoModelDao.queryBuilder().orderDesc(VideoModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).where(VideoModelDao.Properties.DeviceId.eq(deviceId)).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 查询收藏列表
     */
    public static List<FavoriteModel> queryFavoriteList(int pageIndex, int pageSize, String Userid) {

        FavoriteModelDao Dao = ((FavoriteModelDao) greenDaoUtils.getDao(FavoriteModel.class));
        // Only favorites for the given user id, ordered by Id descending, then paged with the same
        // 1-based offset rule.
        List<FavoriteModel> list = Dao.queryBuilder().where(FavoriteModelDao.Properties.Userid.eq(Userid)).orderDesc(FavoriteModelDao.Properties.Id).offset((pageIndex - 1) * pageSize).limit(pageSize).list();
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }

    }

    /**
     * 按ID查询收藏
     */
    public static FavoriteModel queryFavoriteID(Long ID) {
        FavoriteModelDao Dao = ((FavoriteModelDao) greenDaoUtils.getDao(FavoriteModel.class));
        // Id is unique, so at most one row is expected; the first is returned.
        List<FavoriteModel> list = Dao.queryBuilder().where(FavoriteModelDao.Properties.Id.eq(ID)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            // A miss yields a new, unsaved FavoriteModel instead of null, so callers cannot detect
            // absence by a null check.
            return new FavoriteModel();
        }

    }

}
