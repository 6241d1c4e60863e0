/*
 * Rebuilds the four greenDAO tables in DAO_CLASSES for a new schema while keeping their rows.
 * migrate first renames each existing table to its name plus "_TEMP", then creates all tables
 * fresh. For each table it then copies the columns that both the old and new definitions have, and
 * drops the temporary copy. A table that did not exist before stays empty, new columns get their
 * defaults, and columns dropped from the schema lose their data.
 */
package com.bradelin.hdwificambrazil.greendao;

import android.database.Cursor;
import android.text.TextUtils;

import com.greendao.gen.DaoMaster;
import com.greendao.gen.FavoriteModelDao;
import com.greendao.gen.NoticeModelDao;
import com.greendao.gen.ScreenshotModelDao;
import com.greendao.gen.VideoModelDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the rows of every table into the new schema: each table is set aside, the new tables are
 * created, and the columns that both versions have are copied back.
 */
public class MigrationHelper {
    private static final String TEMP = "_TEMP";

    /**
     * The order of this list is the order in which tables are renamed and copied.
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends AbstractDao<?, ?>>> DAO_CLASSES = Arrays.asList(
            FavoriteModelDao.class, NoticeModelDao.class, ScreenshotModelDao.class, VideoModelDao.class);

    public static void migrate(Database db) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            DaoConfig config = new DaoConfig(db, daoClass);
            configs.add(config);
            if (tableExists(db, config.tablename)) {
                // Every rename must come before createAllTables, which is called with ifNotExists
                // false and would fail on a table name still in use.
                db.execSQL("ALTER TABLE \"" + config.tablename + "\" RENAME TO \"" + config.tablename + TEMP + "\"");
            }
        }
        DaoMaster.createAllTables(db, false);
        for (DaoConfig config : configs) {
            String temp = config.tablename + TEMP;
            // No temporary table means this table is new in the schema, so there is nothing to
            // copy.
            if (!tableExists(db, temp)) {
                continue;
            }
            List<String> oldColumns = getColumns(db, temp);
            List<String> common = new ArrayList<>();
            // Keeps the new columns the old table also had, e.g. new (_id, NAME, TIME) and old
            // (_id, NAME, OLD) give "_id","NAME"; the quotes protect names that are SQL keywords.
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            if (!common.isEmpty()) {
                String columns = TextUtils.join(",", common);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + columns + ") SELECT " + columns
                        + " FROM \"" + temp + "\"");
            }
            // The temporary table is dropped even when no column was shared.
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        // sqlite_master has one row per table name, so the count is 0 or 1.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
