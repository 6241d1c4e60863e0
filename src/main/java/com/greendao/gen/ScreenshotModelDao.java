/*
 * Stores ScreenshotModel objects in the SCREENSHOT_MODEL SQLite table for greenDAO's AbstractDao.
 * The base class calls bindValues to write an entity's six fields into statement parameters, and
 * readKey and readEntity to build or refill an entity from a cursor row. Position is the only link
 * between a field and its column, so Properties, createTable, the 1-based bind indexes and the
 * 0-based cursor offsets must stay in the same order. After an insert, updateKeyAfterInsert puts
 * SQLite's id into the entity.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps ScreenshotModel rows in SCREENSHOT_MODEL, keyed by the Long "_id" column, which SQLite assigns on
 * insert when the id is null.
 */
public class ScreenshotModelDao extends AbstractDao<ScreenshotModel, Long> {

    public static final String TABLENAME = "SCREENSHOT_MODEL";

    /**
     * Properties of entity ScreenshotModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it is read at cursor offset + ordinal and
         * bound as parameter ordinal + 1; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ctime = new Property(1, String.class, "ctime", false, "CTIME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property State = new Property(3, Integer.class, "state", false, "STATE");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", false, "DEVICE_ID");
        /**
         * Position 5 is the last column, so it is bound as parameter 6 and read at offset + 5.
         */
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
    }

    public ScreenshotModelDao(DaoConfig config) {
        super(config);
    }

    public ScreenshotModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, calling this on an existing table makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes each new id larger than any used before, so ids of deleted
        // screenshots are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"SCREENSHOT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CTIME\" TEXT," + // 1: ctime
                "\"TYPE\" INTEGER," + // 2: type
                "\"STATE\" INTEGER," + // 3: state
                "\"DEVICE_ID\" TEXT," + // 4: deviceId
                "\"IMAGE_URL\" TEXT);"); // 5: imageUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCREENSHOT_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScreenshotModel entity) {
        // Clearing first makes every field skipped below bind as NULL, so a reused statement
        // carries nothing over from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL on insert, so SQLite assigns the next id; if 41 is the
        // largest used so far, the new row gets 42.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(2, ctime);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer widens to long for bindLong and is read back with getInt, so stored
            // values stay in int range.
            stmt.bindLong(3, type);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(4, state);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(5, deviceId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScreenshotModel entity) {
        // Binds the same parameters in the same order as the DatabaseStatement version above; the
        // two must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(2, ctime);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(4, state);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(5, deviceId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row, found at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ScreenshotModel readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read, because getInt and getLong return 0 for NULL and
        // would hide a missing value.
        ScreenshotModel entity = new ScreenshotModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ctime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // imageUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ScreenshotModel entity, int offset) {
        // Overwrites every field of an existing entity, including its id, in the same column order
        // as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCtime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ScreenshotModel entity, long rowId) {
        // Writes the new row's id into the entity, so later updates and deletes of this object
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ScreenshotModel entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ScreenshotModel entity) {
        // Reads entity directly, so null throws NullPointerException; false means the entity has
        // no id yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entities can be changed after creation, which in-place readEntity and
        // updateKeyAfterInsert need through the setters.
        return true;
    }
    
}
