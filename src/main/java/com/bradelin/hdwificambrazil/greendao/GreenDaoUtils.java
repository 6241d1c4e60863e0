/*
 * Implements IDao over one greenDAO session opened on an encrypted, writable database. Each call
 * picks the entity's DAO from the runtime class of the object, or of a list's first element, and
 * forwards to it. Lists use the batch *InTx calls, which run as one transaction. Empty lists are
 * only logged and nothing is written.
 */
package com.bradelin.hdwificambrazil.greendao;

import android.content.Context;

import com.greendao.gen.DaoMaster;
import com.greendao.gen.DaoSession;
import com.bradelin.hdwificambrazil.util.LogUtil;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class GreenDaoUtils implements IDao {
    private static final String DATABASE_NAME = "HdWiFiCamBrazil.db";
    /**
     * The single session every method uses; all DAOs come from it, so they share its identity
     * cache and connection.
     */
    DaoSession mDaoSession;

    public GreenDaoUtils(Context context) {
        DBHelper devOpenHelper = new DBHelper(context, DATABASE_NAME);
        // Opening the writable database here runs table creation or DBHelper's migration before
        // the session is built on it.
        Database db = devOpenHelper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER");
        mDaoSession = new DaoMaster(db).newSession();
    }


    /**
     * Unchecked cast: the caller's target type decides the DAO type, so a wrong type fails with
     * ClassCastException at the call site.
     */
    public <T> T getDao(Class<? extends Object> entityClass) {
        return (T) mDaoSession.getDao(entityClass);
    }

    @Override
    public void insert(Object obj) {
        // For a list, the DAO is chosen from the first element's class, so every element must be
        // the same entity type.
        if (obj instanceof List) {
            List list = (List) obj;
            // An empty list has no element to take a DAO from, so it is logged and skipped.
            if (list.isEmpty()) {
                LogUtil.e("List Object Not Allow Empty!");
            } else {
                ((AbstractDao) getDao(list.get(0).getClass())).insertInTx(list);
            }
        } else {
            ((AbstractDao) getDao(obj.getClass())).insert(obj);
        }

    }

    @Override
    public void insertOrReplace(Object obj) {
        if (obj instanceof List) {
            List list = (List) obj;
            if (list.isEmpty()) {
                LogUtil.e("List Object Not Allow Empty!");
            } else {
                ((AbstractDao) getDao(list.get(0).getClass())).insertOrReplaceInTx(list);
            }
        } else {
            ((AbstractDao) getDao(obj.getClass())).insertOrReplace(obj);
        }
    }

    @Override
    public void update(Object obj) {
        if (obj instanceof List) {
            List list = (List) obj;
            if (list.isEmpty()) {
                LogUtil.e("List Object Not Allow Empty!");
            } else {
                ((AbstractDao) getDao(list.get(0).getClass())).updateInTx(list);
            }
        } else {
            ((AbstractDao) getDao(obj.getClass())).update(obj);
        }
    }

    @Override
    public void delete(Object obj) {
        if (obj instanceof List) {
            List list = (List) obj;
            if (list.isEmpty()) {
                LogUtil.e("List Object Not Allow Empty!");
            } else {
                ((AbstractDao) getDao(list.get(0).getClass())).deleteInTx(list);
            }
        } else {
            ((AbstractDao) getDao(obj.getClass())).delete(obj);
        }
    }

    @Override
    public void deleteByKey(Class<? extends Object> entityClass, String key) {
        ((AbstractDao) getDao(entityClass)).deleteByKey(key);
    }

    @Override
    public void deleteAll(Class<? extends Object> entityClass) {
        ((AbstractDao) getDao(entityClass)).deleteAll();
    }

    @Override
    public <T> T queryByKey(Class<T> entityClass, String key) {
        return (T) ((AbstractDao) getDao(entityClass)).load(key);
    }

    @Override
    public <T> List<T> query(Class<T> entityClass, String where, String... args) {
        // The where string is raw SQL placed after the SELECT; each ? in it is bound in order to
        // one of args.
        return ((AbstractDao) getDao(entityClass)).queryRaw(where, args);
    }

    @Override
    public <T> List<T> queryAll(Class<T> entityClass) {
        return ((AbstractDao) getDao(entityClass)).loadAll();
    }
}
