/*
 * Opens the SQLite file for one account token at version 1 and creates the three tables on first
 * open, with upgrades handed to PhotoAlbumUpgrader.
 */
package com.cyviren.compass.backup.album.photo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

class PhotoAlbumDbHelper extends OpenHelper {

    private final Context appContext;

    PhotoAlbumDbHelper(Context appContext, String ndus) {
        super(appContext, getDbName(ndus), null, 1);
        this.appContext = appContext;
    }

    private static String getDbName(String bduss) {
        // The token is the file-name prefix, so each token gets its own database; "abc" gives
        // "abcphoto_album_backup.db".
        return bduss + "photo_album_backup.db";
    }

    @Override
    protected IUpgradable getUpgradable() {
        return new PhotoAlbumUpgrader();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

        createPhotoAlbumIndex(db);

    }

    private void createPhotoAlbumIndex(SQLiteDatabase db) {
        try {
            // Failures creating the index are ignored, and the tables stay usable without it.
            db.execSQL("CREATE INDEX IF NOT EXISTS photo_album_path ON success(local_path,is_compressed)");
        } catch (Exception e) {
        }
    }

    private void createTables(SQLiteDatabase db) {
        // Inserting the same local_path with the same is_compressed again replaces the row, so one
        // path can hold one compressed and one uncompressed success.
        db.execSQL("CREATE TABLE IF NOT EXISTS success("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "local_path TEXT NOT NULL,"
                + "is_compressed BOOLEAN NOT NULL DEFAULT 0,"
                + "is_server BOOLEAN NOT NULL DEFAULT 0,"
                + "UNIQUE(local_path,is_compressed) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS failed("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "local_path TEXT NOT NULL, "
                + "UNIQUE(local_path) ON CONFLICT REPLACE)");

        // There is no uniqueness rule here, so repeated inserts of the same paths add new rows.
        db.execSQL("CREATE TABLE backup_file_paths("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "local_path TEXT,"
                + "remote_path TEXT)");
    }

}
