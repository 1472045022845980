package com.jaldevel.drive.backup.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyviren.compass.backup.provider.BackupDbUpgrader;
import com.jaldevel.drive.kernel.architecture.db.DatabaseHelper;
import com.jaldevel.drive.kernel.architecture.db.IUpgradable;

/**
 * One backup database per user: "inprogress" holds the waiting, running and failed tasks,
 * "success" the uploaded ones. A task is keyed by its local file, so inserting the same file again
 * replaces its row.
 */
public class BackupDatabaseHelper extends DatabaseHelper {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "file_type INTEGER,local_url TEXT NOT NULL UNIQUE,remote_url TEXT,size INTEGER DEFAULT 0,"
            + "state INTEGER,offset_size INTEGER DEFAULT 0,date INTEGER,rate INTEGER DEFAULT 0,"
            + "extra_info INTEGER DEFAULT 0,md5 TEXT,priority INTEGER DEFAULT 0)";

    public BackupDatabaseHelper(Context context, String uid) {
        super(context, "backup_" + uid + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS inprogress " + COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS success " + COLUMNS);
    }

    @Override
    protected IUpgradable getUpgrader() {
        return new BackupDbUpgrader();
    }
}
