/*
 * Opens a per-user SQLite database named from the given prefix plus search_history.db, at version
 * 1, and creates the history table when the file is first made. Each construction also deletes
 * legacy netdisk databases.
 */
package com.jaldevel.drive.cloudfile.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

/**
 * 搜索内容数据库
 */

public class SearchHistoryDatabase extends OpenHelper {

    private static final int VERSION = 1;

    public interface Tables {
    }

    public SearchHistoryDatabase(Context context,
                                 String prefix) {
        super(context, prefix + "search_history.db", null, VERSION);

        deleteOldDatabases(context, prefix);
    }

    private void createHistoryTable(SQLiteDatabase db, String name) {
        // The unique constraint with ON CONFLICT REPLACE means inserting text that is already
        // present replaces the old row, so each searched text is stored once.
        String sql = "CREATE TABLE IF NOT EXISTS " + name +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "searched_text" + " TEXT,"
                + "searched_time" + " INTEGER,"
                + " UNIQUE(" + "searched_text" +
                ") ON CONFLICT REPLACE);";
        db.execSQL(sql);
    }

    private void deleteOldDatabases(Context context,
                                    String prefix) {
        // 删除老版本数据库
        String oldDatabaseName = "netdisk.db";
        // Example: prefix u1_ deletes netdisk.db and then u1_netdisk.db.
        context.deleteDatabase(oldDatabaseName);

        oldDatabaseName = prefix + oldDatabaseName;
        context.deleteDatabase(oldDatabaseName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createHistoryTable(db, "history");
    }

    @Override
    protected IUpgradable getUpgrader() {
        return null;
    }
}
