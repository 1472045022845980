/*
 * Opens the per-account SQLite file at version 2 and, when the database is first created, builds
 * the success, failed and backup_file_paths tables and an index on success. Version upgrades are
 * passed to VideoAlbumBackupUpgrader through OpenHelper's getUpgradable.
 */
package com.cyviren.compass.backup.album.video.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

class VideoAlbumDbHelper extends OpenHelper {

    private final Context context;

    public VideoAlbumDbHelper(Context context, String ndus) {
        // The file name is the ndus string followed directly by the suffix, e.g. "u1" gives
        // "u1video_album_backup.db".
        super(context, getDatabaseName(ndus), null, 2);
        this.context = context;
    }

    private static String getDatabaseName(final String ndus) {
        return ndus + "video_album_backup.db";
    }

    @Override
    protected IUpgradable getUpgradable() {
        return new VideoAlbumBackupUpgrader();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables come first because the index is built on the success table.
        createTables(db);
        createIndexes(db);
    }

    /**
     * Any failure here is swallowed, so onCreate still finishes with the tables in place even
     * without the index.
     */
    private void createIndexes(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE INDEX IF NOT EXISTS video_album_path ON " + VideoAlbumBackupContract.Success.NAME + "("
                    + VideoAlbumBackupContract.Success.LOCAL_PATH + ","
                    + VideoAlbumBackupContract.Success.IS_COMPRESSED + ")");
        } catch (Exception ignored) {
        }
    }

    private void createTables(SQLiteDatabase db) {
        // UNIQUE(local_path, is_compressed) ON CONFLICT REPLACE lets a path have one original row
        // and one compressed row. Inserting "/a.mp4" with 0 twice leaves a single row, and the
        // replacement gets a new _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + VideoAlbumBackupContract.Success.NAME + "("
                + VideoAlbumBackupContract.Success._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + VideoAlbumBackupContract.Success.LOCAL_PATH + " TEXT NOT NULL,"
                + VideoAlbumBackupContract.Success.IS_COMPRESSED + " BOOLEAN NOT NULL DEFAULT 0,"
                + VideoAlbumBackupContract.Success.IS_SERVER + " BOOLEAN NOT NULL DEFAULT 0,"
                + "UNIQUE(" + VideoAlbumBackupContract.Success.LOCAL_PATH + ","
                + VideoAlbumBackupContract.Success.IS_COMPRESSED
                + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + VideoAlbumBackupContract.Failed.NAME + "("
                + VideoAlbumBackupContract.Failed._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + VideoAlbumBackupContract.Failed.LOCAL_PATH + " TEXT NOT NULL, "
                + "UNIQUE(" + VideoAlbumBackupContract.Failed.LOCAL_PATH + ") ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + VideoAlbumBackupContract.BackupFilePaths.NAME + "("
                + VideoAlbumBackupContract.BackupFilePaths._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + VideoAlbumBackupContract.BackupFilePaths.LOCAL_PATH + " TEXT,"
                + VideoAlbumBackupContract.BackupFilePaths.REMOTE_PATH + " TEXT)");
    }
}
