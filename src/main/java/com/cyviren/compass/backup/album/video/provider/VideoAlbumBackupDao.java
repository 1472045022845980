/*
 * Wraps ContentResolver calls to the video album backup provider for one account string, ndus,
 * which is fixed at construction and added to every provider URI. Success and failure records are
 * inserted directly, or for success also built as a batch operation, and path pairs are inserted
 * and checked through the returned id. touchDatabases sends an update to the databases URI, which
 * the provider handles by closing its helper. queryLocalUrl reads from the transfer tasks table,
 * not from this provider's tables.
 */
package com.cyviren.compass.backup.album.video.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.BaseApplication;

import java.util.ArrayList;

public class VideoAlbumBackupDao {
    private final String ndus;

    public VideoAlbumBackupDao(String ndus) {
        this.ndus = ndus;
    }

    /**
     * Sends one update in a batch; any exception from applyBatch is swallowed, so the caller never
     * learns whether the helper was closed.
     */
    public void touchDatabases(final Context context) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        // The provider's onUpdate ignores the values for the databases URI, so the placeholder
        // pair only gives the update something to carry.
        operations.add(ContentProviderOperation
                .newUpdate(VideoAlbumBackupContract.DatabasesUri.buildDatabasesUri(ndus))
                .withValue("empty", "empty").build());
        try {
            context.getContentResolver().applyBatch(VideoAlbumBackupContract.authority, operations);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores only the local path. The failed table has UNIQUE(local_path) ON CONFLICT REPLACE, so
     * inserting the same path again replaces the row.
     */
    public void insertFailed(String localPath, int isCompressed) {
        final ContentValues values = new ContentValues();
        values.put(VideoAlbumBackupContract.Failed.LOCAL_PATH, localPath);

        BaseApplication.getInstance2().getBaseContext().getContentResolver()
                .insert(VideoAlbumBackupContract.BackupResultColumns.buildFailedUri(ndus), values);
    }

    /**
     * Marks the path as an original video (is_compressed "0") and as not server-side (is_server
     * "0"), then sets need_sync_videos and commits it. The insert's returned URI is not checked
     * before the flag is set.
     */
    public void insertSuccess(String localPath) {
        final ContentValues values = new ContentValues();
        values.put(VideoAlbumBackupContract.Success.LOCAL_PATH, localPath);
        values.put(VideoAlbumBackupContract.Success.IS_COMPRESSED, "0");
        values.put(VideoAlbumBackupContract.Success.IS_SERVER, "0");

        BaseApplication.getInstance2()
                .getBaseContext()
                .getContentResolver()
                .insert(VideoAlbumBackupContract.BackupResultColumns.buildSuccessUri(ndus), values);

        ConfigManager3.getInstance().putBoolean("need_sync_videos", true);
        ConfigManager3.getInstance().commit();
    }

    /**
     * Builds the success insert for a caller's batch instead of running it; this path does not set
     * need_sync_videos. Yield is not allowed, so the batch does not yield at this operation.
     */
    public ContentProviderOperation buildInsertSuccessOperation(String localPath, boolean isCompressed) {
        final ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(VideoAlbumBackupContract.BackupResultColumns.buildSuccessUri(ndus));
        builder.withValue(VideoAlbumBackupContract.Success.LOCAL_PATH, localPath);
        builder.withValue(VideoAlbumBackupContract.Success.LOCAL_PATH, localPath)
                .withValue(VideoAlbumBackupContract.Success.IS_COMPRESSED, isCompressed ? "1" : "0");
        builder.withValue(VideoAlbumBackupContract.Success.IS_SERVER, "1");
        return builder.withYieldAllowed(false).build();
    }

    /**
     * A rejected insert comes back as backup_file_paths/-1 and a failed SQLite insert as
     * buildIdUri(-1); both parse to -1 and give false. A stored row such as backup_file_paths/7
     * gives true.
     */
    public boolean insertBackupFilePath(final Context context, final String localPath, final String remotePath) {
        final ContentValues values = new ContentValues();
        values.put(VideoAlbumBackupContract.BackupFilePaths.LOCAL_PATH, localPath);
        values.put(VideoAlbumBackupContract.BackupFilePaths.REMOTE_PATH, remotePath);
        final Uri uri = context.getContentResolver()
                .insert(VideoAlbumBackupContract.BackupFilePathColumns.buildNdusUri(ndus), values);
        return uri != null && VideoAlbumBackupContract.BackupFilePathColumns.parseIdFromUri(uri) > 0;
    }

    /**
     * Returns local_url from the first tasks row whose remote_url matches. It returns null when
     * the cursor is null, when there are no rows or when reading throws; the cursor is closed in
     * finally in every case.
     */
    public String queryLocalUrl(String remoteUrl) {
        final Cursor cursor = BaseApplication.getInstance2().getBaseContext()
                .getContentResolver()
                .query(TransferContract.Tasks.buildUri(ndus),
                        new String[]{"local_url"},
                        "remote_url=?",
                        new String[]{remoteUrl},
                        null);
        if (cursor == null) {
            return null;
        }
        String localUrl = null;
        try {
            if (cursor.moveToFirst()) {
                localUrl = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            cursor.close();
        }
        return localUrl;
    }
}
