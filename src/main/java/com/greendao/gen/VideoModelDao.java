/*
 * A greenDAO data access object that maps VideoModel entities to rows of the VIDEO_MODEL SQLite
 * table. The Properties ordinals fix the column order shared by createTable, the 1-based bind
 * indexes in both bindValues methods and the cursor offsets in readKey and readEntity, so adding
 * or moving a column means changing all of them together. AbstractDao calls bindValues for writes,
 * updateKeyAfterInsert to store the generated row id, and the read methods to build or refill
 * entities from query cursors.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class VideoModelDao extends AbstractDao<VideoModel, Long> {

    public static final String TABLENAME = "VIDEO_MODEL";

    /**
     * Properties of entity VideoModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as the primary key by the boolean argument. It maps to the _id column,
         * while the other properties use upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ctime = new Property(1, String.class, "ctime", false, "CTIME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property State = new Property(3, Integer.class, "state", false, "STATE");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property VideoUrl = new Property(5, String.class, "videoUrl", false, "VIDEO_URL");
    }


    public VideoModelDao(DaoConfig config) {
        super(config);
    }

    public VideoModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an AUTOINCREMENT primary key, so an entity inserted with a null id receives its
        // id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CTIME\" TEXT," + // 1: ctime
                "\"TYPE\" INTEGER," + // 2: type
                "\"STATE\" INTEGER," + // 3: state
                "\"DEVICE_ID\" TEXT," + // 4: deviceId
                "\"VIDEO_URL\" TEXT);"); // 5: videoUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoModel entity) {
        // Clearing first matters because the statement is reused: a field that is null now stays
        // unbound and is stored as NULL, instead of keeping a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above each Property ordinal. A null id is left
            // unbound so the AUTOINCREMENT column picks the key.
            stmt.bindLong(1, id);
        }
 
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(2, ctime);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are bound through bindLong, and SQLite stores them as INTEGER.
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
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoModel entity) {
        // Uses the same mapping as the DatabaseStatement variant, on the raw Android
        // SQLiteStatement. The two must be kept in step.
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
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(6, videoUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at column offset + 0, where offset is the column at which this entity's
        // columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoModel readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so that SQL NULL becomes a null field; with
        // offset 3, for example, ctime is read from cursor column 4.
        VideoModel entity = new VideoModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ctime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // state
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // videoUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoModel entity, int offset) {
        // Refills an existing instance in place, overwriting every field, with nulls where the
        // columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCtime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVideoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VideoModel entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VideoModel entity) {
        // Unlike getKey, this method does not tolerate a null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
