/*
 * Opens one SQLite database per account, named from the access token, at version 1. When the file
 * is first created it builds two tables, success (local path plus last-modified time) and backup
 * file paths (local to remote path), and then indexes the latter on local_path. getUpgradable
 * returns null, so no upgrade steps are supplied for later versions.
 */
package com.cyviren.compass.backup.directory.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

/**
 * helper for directory backup database
 */
class DirectoryBackupDatabaseHelper extends OpenHelper {

    private static final int DATABASE_VERSION = 1;

    private final Context context;

    /**
     * construction function
     *
     * @param context application context
     * @param accessToken Access token
     */
    DirectoryBackupDatabaseHelper(Context context, String accessToken) {
        // The token prefix gives each account its own file; for example, token "abc" yields
        // "abcdirectory_backup.db".
        super(context, DirectoryBackupDatabaseHelper.databaseName(accessToken), null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * 数据库名
     * @param accessToken Access token
     * @return 数据库名
     */
    private static String databaseName(String accessToken) {
        return accessToken + "directory_backup.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        // The index is created after the tables because it refers to the backup_file_paths table
        // built there.
        createLocalPathIndex(db);
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }

    /**
     * create Local PathIndex for directory backup database
     *
     * @param db instance of SQLiteDatabase
     */
    private void createLocalPathIndex(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes a rerun harmless, and any exception is swallowed, so a failed
            // index never makes onCreate fail after the tables exist.
            db.execSQL("CREATE INDEX IF NOT EXISTS directory_backup_local_path ON "
                    + DirectoryBackupContract.BACKUP_FILE_PATHS_NAME
                    + "(" + DirectoryBackupContract.LOCAL_PATH + ")");
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * create Tables for directory backup database
     *
     * @param db instance of SQLiteDatabase
     */
    private void createTables(SQLiteDatabase db) {
        StringBuilder table = new StringBuilder();
        // local_path has no UNIQUE constraint, so repeated inserts of one path add rows; callers
        // delete old rows first to keep one per path.
        table.append("CREATE TABLE ").append(DirectoryBackupContract.SUCCESS_NAME)
                .append("(").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(DirectoryBackupContract.LOCAL_PATH).append(" TEXT,")
                .append(DirectoryBackupContract.LM_TIME).append(" INTEGER)");
        db.execSQL(table.toString());

        // Clearing the builder keeps the first CREATE statement's text out of the second.
        table.setLength(0);
        table.append("CREATE TABLE ").append(DirectoryBackupContract.BACKUP_FILE_PATHS_NAME)
                .append("(").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(DirectoryBackupContract.LOCAL_PATH).append(" TEXT,")
                .append(DirectoryBackupContract.REMOTE_PATH).append(" TEXT)");
        db.execSQL(table.toString());
    }

}
