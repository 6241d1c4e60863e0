/*
 * Contract for generic entity storage: write, delete and query calls take an entity object, list
 * or class, plus string keys or a raw where clause.
 */
package com.bradelin.hdwificambrazil.greendao;

import java.util.List;

public interface IDao {
    void insert(Object object);

    void insertOrReplace(Object object);

    void update(Object obj);

    void delete(Object object);

    void deleteByKey(Class<? extends Object> entityClass, String key);

    void deleteAll(Class<? extends Object> entityClass);

    <T> T queryByKey(Class<T> entityClass, String key);

    <T> List<T> query(Class<T> entityClass, String where, String... args);

    public <T> List<T> queryAll(Class<T> entityClass);

}
