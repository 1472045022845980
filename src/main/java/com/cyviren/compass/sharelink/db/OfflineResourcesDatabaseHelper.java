/*
 * Creates the per-account SQLite file holding the offline_resource and transfer_file_resource
 * tables, using column names from OfflineResourcesContract. The file name is the caller's prefix
 * plus resources.db, and the schema is version 1. Both tables are created together in onCreate,
 * with table literals matching the provider's.
 */
package com.cyviren.compass.sharelink.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.IUpgradable;
import com.jaldevel.drive.kernel.architecture.db.OpenHelper;

class OfflineResourcesDatabaseHelper extends OpenHelper {
    public OfflineResourcesDatabaseHelper(Context context, String prefix) {
        super(context, getDatabaseName(prefix), null, 1);
    }

    private static String getDatabaseName(String prefix) {
        // For prefix abc the file is abcresources.db; the provider passes the account access
        // token, so each token gets its own file.
        return prefix + "resources.db";
    }

    private void createOfflineResourceTable(SQLiteDatabase db) {
        // task_id is declared TEXT here but INTEGER NOT NULL in transfer_file_resource, so the two
        // tables store task ids with different column affinities.
        db.execSQL("CREATE TABLE " + "offline_resource" + "(" +
                OfflineResourcesContract.OfflineResource._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                OfflineResourcesContract.OfflineResource.CREATE_TIME + " INTEGER," +
                OfflineResourcesContract.OfflineResource.FILE_SIZE + " INTEGER," +
                OfflineResourcesContract.OfflineResource.FINISH_SIZE + " INTEGER," +
                OfflineResourcesContract.OfflineResource.FINISH_TIME + " INTEGER," +
                OfflineResourcesContract.OfflineResource.FSID + " TEXT," +
                OfflineResourcesContract.OfflineResource.SERVER_URL + " TEXT," +
                OfflineResourcesContract.OfflineResource.SOURCE_URL + " TEXT," +
                OfflineResourcesContract.OfflineResource.START_TIME + " INTEGER," +
                OfflineResourcesContract.OfflineResource.STATUS + " INTEGER," +
                OfflineResourcesContract.OfflineResource.TASK_ID + " TEXT," +
                OfflineResourcesContract.OfflineResource.TASK_CATEGORY + " INTEGER," +
                OfflineResourcesContract.OfflineResource.TASK_TYPE + " INTEGER," +
                OfflineResourcesContract.OfflineResource.TASK_NAME + " TEXT DEFAULT " +
                OfflineResourcesContract.OfflineResource.DEFAULT_TASK_NAME +
                ");");
    }

    private void createTransferFileResourceTable(SQLiteDatabase db) {
        // Every column except _id and fsid is NOT NULL, so an insert missing server_path, task_id,
        // share_id, uk or type fails; SQLiteDatabase.insert then returns -1 instead of throwing.
        db.execSQL("CREATE TABLE " + "transfer_file_resource" + " (" +
                OfflineResourcesContract.TransferFileResource._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                OfflineResourcesContract.TransferFileResource.SERVER_PATH + " TEXT NOT NULL," +
                OfflineResourcesContract.TransferFileResource.TASK_ID + " INTEGER NOT NULL," +
                OfflineResourcesContract.TransferFileResource.SHARE_ID + " TEXT NOT NULL," +
                OfflineResourcesContract.TransferFileResource.UK + " TEXT NOT NULL," +
                OfflineResourcesContract.TransferFileResource.FSID + " TEXT," +
                OfflineResourcesContract.TransferFileResource.TYPE + " INTEGER NOT NULL);");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs when the file is first created, so both tables exist from the start.
        createOfflineResourceTable(sqLiteDatabase);
        createTransferFileResourceTable(sqLiteDatabase);
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }
}
