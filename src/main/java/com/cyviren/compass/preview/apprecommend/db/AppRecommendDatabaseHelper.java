/*
 * Opens app_recommend.db at version 1 and creates the downloads and recommends tables on first
 * creation. getUpgradable supplies no upgrade steps.
 */
package com.cyviren.compass.preview.apprecommend.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.upload.SqlTimeHelper;
import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

class AppRecommendDatabaseHelper extends OpenHelper {

    AppRecommendDatabaseHelper(Context context) {
        super(context, AppRecommendDatabaseHelper.DATABASE_NAME, null, AppRecommendDatabaseHelper.DATABASE_VERSION);
    }

    private static final String DATABASE_NAME = "app_recommend.db";
    private static final int DATABASE_VERSION = 1;

    private void createTables(SQLiteDatabase db) {
        // Declaring package_name unique with ON CONFLICT REPLACE makes a second insert for the
        // same package delete the old row and add a new one, so it gets a new _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "package_name TEXT NOT NULL,"

                + "local_url TEXT NOT NULL,"
                + "remote_url TEXT NOT NULL,"
                + "size INTEGER,"
                + "state INTEGER NOT NULL,"
                + "offset_size INTEGER NOT NULL DEFAULT 0,"
                + "date  BIGINT NOT NULL DEFAULT " + new SqlTimeHelper().getCurrentTimeMillisSql() + ","
                + "extra_info_num INTEGER NOT NULL DEFAULT 0,"
                + "priority INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE(package_name) ON CONFLICT REPLACE"
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS recommends("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "recommend_id TEXT ,"
                + "title TEXT ,"
                + "file_types TEXT,"
                + "dl_url TEXT,"
                + "icon_url TEXT,"
                + "version_code INTEGER,"
                + "version_name TEXT,"
                + "pkg_name TEXT NOT NULL,"
                + "open_type INTEGER NOT NULL DEFAULT 0,"
                + "sort INTEGER,"
                + "UNIQUE(pkg_name,open_type) ON CONFLICT REPLACE"
                + ")");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }
}
