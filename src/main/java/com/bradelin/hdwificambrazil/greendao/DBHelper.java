/*
 * Opens the named greenDAO database with no cursor factory, and on a schema version change passes
 * it to MigrationHelper rather than dropping tables.
 */
package com.bradelin.hdwificambrazil.greendao;

import android.content.Context;

import com.greendao.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DBHelper extends DaoMaster.DevOpenHelper {

    public DBHelper(Context context, String name) {
        super(context, name, null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.migrate(db);
    }
}
