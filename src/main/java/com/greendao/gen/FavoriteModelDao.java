/*
 * Stores FavoriteModel objects in the FAVORITE_MODEL SQLite table for greenDAO's AbstractDao. The
 * base class calls these overrides: bindValues copies an entity's fields into statement
 * parameters, and readKey and readEntity copy a cursor row back. Column order is shared by
 * Properties, createTable, the bind indexes and the cursor offsets, so a column must move in all
 * four together. The aisle model list is kept as one TEXT value and passes through the same
 * converter both ways.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bradelin.hdwificambrazil.main.favorite.AisleModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * Maps FavoriteModel rows in FAVORITE_MODEL, keyed by the Long "_id" column, which SQLite assigns on
 * insert when the id is null.
 */
public class FavoriteModelDao extends AbstractDao<FavoriteModel, Long> {

    public static final String TABLENAME = "FAVORITE_MODEL";

    /**
     * Properties of entity FavoriteModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's place in a row: it is read at cursor offset + ordinal
         * and bound as parameter ordinal + 1; true marks _id as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fname = new Property(1, String.class, "fname", false, "FNAME");
        public final static Property Ftime = new Property(2, String.class, "ftime", false, "FTIME");
        public final static Property Userid = new Property(3, String.class, "userid", false, "USERID");
        /**
         * The list is held as text, so a query on this property compares the converted string, not
         * single list items.
         */
        public final static Property AisleModels = new Property(4, String.class, "aisleModels", false, "AISLE_MODELS");
    }

    /**
     * One converter instance serves every bind and read of this DAO, turning the list into the
     * AISLE_MODELS string and back.
     */
    private final FavoriteModel.AisleModelConverter aisleModelsConverter = new FavoriteModel.AisleModelConverter();

    public FavoriteModelDao(DaoConfig config) {
        super(config);
    }

    public FavoriteModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone; with false, SQLite rejects a
        // second create with an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite pick an id larger than any used before in this table, so ids
        // of deleted rows are not given out again.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FNAME\" TEXT," + // 1: fname
                "\"FTIME\" TEXT," + // 2: ftime
                "\"USERID\" TEXT," + // 3: userid
                "\"AISLE_MODELS\" TEXT);"); // 4: aisleModels
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteModel entity) {
        // Clearing first makes each field skipped below bind as NULL, so a reused statement does
        // not keep an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the key: if 6 is the
        // largest id used so far, the row gets 7, which updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fname = entity.getFname();
        if (fname != null) {
            stmt.bindString(2, fname);
        }
 
        String ftime = entity.getFtime();
        if (ftime != null) {
            stmt.bindString(3, ftime);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(4, userid);
        }
 
        List<AisleModel> aisleModels = entity.getAisleModels();
        // A null list stays NULL in the column; an empty list still goes through the converter and
        // is stored as whatever string it returns.
        if (aisleModels != null) {
            stmt.bindString(5, aisleModelsConverter.convertToDatabaseValue(aisleModels));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fname = entity.getFname();
        if (fname != null) {
            stmt.bindString(2, fname);
        }
 
        String ftime = entity.getFtime();
        if (ftime != null) {
            stmt.bindString(3, ftime);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(4, userid);
        }
 
        List<AisleModel> aisleModels = entity.getAisleModels();
        if (aisleModels != null) {
            stmt.bindString(5, aisleModelsConverter.convertToDatabaseValue(aisleModels));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 after offset is _id, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteModel readEntity(Cursor cursor, int offset) {
        // isNull is checked before each read, so a NULL column becomes null instead of a cursor
        // default such as 0 from getLong.
        FavoriteModel entity = new FavoriteModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ftime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userid
            cursor.isNull(offset + 4) ? null : aisleModelsConverter.convertToEntityProperty(cursor.getString(offset + 4)) // aisleModels
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteModel entity, int offset) {
        // Overwrites every field of an existing entity, including its id, in the same column order
        // as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFtime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAisleModels(cursor.isNull(offset + 4) ? null : aisleModelsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FavoriteModel entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it lets later updates and deletes of
        // this entity find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavoriteModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(FavoriteModel entity) {
        // Unlike getKey, this reads entity directly, so a null entity throws NullPointerException;
        // false means no id has been set or assigned yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports that entities can be changed after creation; the in-place readEntity and
        // updateKeyAfterInsert do this through setters.
        return true;
    }
    
}
