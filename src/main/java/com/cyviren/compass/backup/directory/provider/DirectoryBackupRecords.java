/*
 * Client-side access to one account's directory-backup records through the provider. The bduss
 * given at construction goes into each URI's ndus parameter, and the provider only acts when it
 * equals the current secret key. saveLocalPath records a backed-up file with its current
 * last-modified time. getLocalModifiedTimes reads those rows back for a folder prefix, and
 * markEmpty sends a batch update on the databases URI that makes the provider close its cached
 * helper.
 */
package com.cyviren.compass.backup.directory.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用来存储目录备份的路径列表
 */
public class DirectoryBackupRecords {

    private final String bduss;

    public DirectoryBackupRecords(String bduss) {
        this.bduss = bduss;
    }

    public void markEmpty(Context context) {
        // The "empty" value carries no meaning for the provider, which only passes values to the
        // change notification for this URI. Any failure, including the logout exception from
        // onBeforeApply, is ignored.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(DirectoryBackupContract.DatabasesUri.buildDatabasesUri
                        (bduss));
        builder.withValue(
                "empty", "empty");
        operations.add(builder.build());

        try {
            context.getContentResolver().applyBatch(DirectoryBackupContract.AUTHORITY,
                    operations);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 查询已经备份过的文件及其修改时间
     */
    public HashMap<String, Long> getLocalModifiedTimes(Context context, String folderPath) {
        HashMap<String, Long> localPaths = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        // LIKE with folderPath plus "%" is a prefix match, so "/a/b" also matches "/a/bc/x", and %
        // or _ inside the path act as wildcards.
        selection.append(DirectoryBackupContract.LOCAL_PATH)
                .append(" like ?");
        try {
            cursor = resolver.query(
                    DirectoryBackupContract.SuccessUri.buildSuccessUri(bduss),
                    new String[] {DirectoryBackupContract.LOCAL_PATH, DirectoryBackupContract.LM_TIME},
                    selection.toString(), new String[] {folderPath + "%"}, null);
            // A null cursor (the provider refused the account) or an empty one both give an empty
            // map.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // If one path has several rows, the later row's time overwrites the
                        // earlier one in the map.
                        localPaths.put(cursor.getString(
                                cursor.getColumnIndex(DirectoryBackupContract.LOCAL_PATH)),
                                cursor.getLong(
                                        cursor.getColumnIndex(DirectoryBackupContract.LM_TIME)));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localPaths;
    }

    /**
     * 添加备份成功的路径到本地数据库
     */
    public void saveLocalPath(Context context, String path) {
        Uri url = DirectoryBackupContract.SuccessUri.buildSuccessUri(bduss);
        ContentResolver resolver = context.getContentResolver();
        // Deleting first keeps one row per path, because local_path is not unique and REPLACE only
        // acts on constraint conflicts.
        resolver.delete(
                url,
                DirectoryBackupContract.LOCAL_PATH + "=?",
                new String[] {path});
        ContentValues values = new ContentValues();
        values.put(DirectoryBackupContract.LOCAL_PATH, path);
        // File.lastModified returns 0 for a missing file, so a path that no longer exists is
        // stored with time 0.
        values.put(DirectoryBackupContract.LM_TIME, new File(path).lastModified());
        resolver.insert(url, values);
    }
}
