/*
 * Writes backup results for one account key into the photo album provider through the content
 * resolver, tagging each URI with the key given at construction. Single inserts go through insert,
 * and the database reset goes through applyBatch. buildServerSuccessOperation only builds an
 * operation for the caller to apply.
 */
package com.cyviren.compass.backup.album.photo.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.BaseApplication;

import java.util.ArrayList;

public class PhotoAlbumBackupWriter {
    private final String bduss;

    public PhotoAlbumBackupWriter(String bduss) {
        this.bduss = bduss;
    }

    /**
     * 关闭指定用户的数据库
     *
     * @param context 上下文
     */
    public void resetDatabase(Context context) {
        // Sent as a one-operation batch so the provider's onBeforeApply checks the key first. The
        // placeholder value is ignored by the databases branch of update, and any failure,
        // including a key mismatch, is swallowed.
        ArrayList<ContentProviderOperation> list = new ArrayList<>(1);
        list.add(ContentProviderOperation.newUpdate(PhotoAlbumContract.DatabasesUri.getDatabasesUri(bduss))
                .withValue("empty", "empty").build());
        try {
            context.getContentResolver().applyBatch(PhotoAlbumContract.AUTHORITY, list);
        } catch (Exception e) {
        }
    }

    public void addFailedPath(String localPath) {
        ContentValues values = new ContentValues();
        // The failed table keeps one row per local_path, so a repeat replaces the earlier row.
        values.put("local_path", localPath);
        BaseApplication.getInstance2().getBaseContext().getContentResolver()
                .insert(PhotoAlbumContract.BackupResultColumns.buildFailedUri(bduss), values);
    }

    public void addSuccessPath(String localPath) {
        ContentValues successValues = new ContentValues();
        successValues.put("local_path", localPath);
        successValues.put("is_compressed", "0");
        successValues.put("is_server", "0");
        BaseApplication.getInstance2().getBaseContext().getContentResolver()
                .insert(PhotoAlbumContract.BackupResultColumns.buildSuccessUri(bduss), successValues);
        // 备份成功后标记需要同步照片
        if (!ConfigManager3.getInstance().getBoolean("need_sync_photos", false)) {
            // The flag is written and committed only when it is not already true, so repeated
            // successes do not commit again.
            ConfigManager3.getInstance().putBoolean("need_sync_photos", true);
            ConfigManager3.getInstance().commit();
        }
    }

    public boolean insertBackupFilePath(Context context, String localPath, String remotePath) {
        ContentValues values = new ContentValues();
        values.put("local_path", localPath);
        values.put("remote_path", remotePath);
        Uri uri = null;
        try {
            uri = context.getContentResolver()
                    .insert(PhotoAlbumContract.BackupFilePathsColumns.buildNdusUri(bduss), values);
        } catch (Exception e) {
            e.getMessage();
        }
        // False on an exception, on a rejected call or on a failed row insert; the last two both
        // return an id of -1, as in .../backup_file_paths/-1.
        return uri != null && PhotoAlbumContract.BackupFilePathsColumns.getIdFromUri(uri) > 0;
    }

    public ContentProviderOperation buildServerSuccessOperation(String localPath, boolean isCompressed) {
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(PhotoAlbumContract.BackupResultColumns.buildSuccessUri(bduss));
        builder.withValue("local_path", localPath);
        // An is_server value of "1" separates this success from those stored by addSuccessPath,
        // which use "0".
        builder.withValue("is_compressed", isCompressed ? "1" : "0");
        builder.withValue("is_server", "1");
        return builder.withYieldAllowed(false).build();
    }
}
