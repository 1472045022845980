/*
 * Opens stats.db at version 2, creates the behavior and monitor tables when the database is first
 * created, and hands later schema changes to a StatsUpgrader.
 */
package com.cyviren.compass.stats.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

public class StatsDbHelper extends OpenHelper {
    private static final String DATABASE_NAME = "stats.db";
    /**
     * StatsUpgrader maps version 2 to OpTimeColumnUpgrade, the step that adds op_time to older
     * behavior tables.
     */
    private static final int DATABASE_VERSION = 2;

    StatsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected IUpgradable getUpgradable() {
        return new StatsUpgrader();
    }

    private void createBehaviorTable(SQLiteDatabase db) {
        // A fresh database gets op_time here, so its behavior table has the same columns as an
        // older table after OpTimeColumnUpgrade has run.
        db.execSQL("CREATE TABLE IF NOT EXISTS behavior(_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",op TEXT,count INTEGER,source INTEGER,other0 TEXT,other1 TEXT,other2 TEXT,other3 TEXT,"
                + "other4 TEXT,other5 TEXT,other6 TEXT,op_time TEXT)");
    }

    private void createMonitorTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS  monitor(_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ",op TEXT,source INTEGER,other0 TEXT)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createBehaviorTable(db);
        createMonitorTable(db);
    }
}
