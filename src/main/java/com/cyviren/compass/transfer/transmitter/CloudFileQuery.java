/*
 * Looks up per-user transfer data through the app's content resolver: a file's MD5 from the cloud
 * file records by server path, the local path and last-modify time of a download task file, and a
 * download task's MD5 by remote URL. Each query is scoped by the user id given at construction.
 * Each reads only the first matching row. Each returns null on empty input, on no row, or on any
 * exception while reading, and closes its cursor in a finally block.
 */
package com.cyviren.compass.transfer.transmitter;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.BaseApplication;

/**
 * 网盘数据查询类
 */
public class CloudFileQuery {
    /**
     * User id passed to every URI builder, so each query only sees this user's rows.
     */
    private final String userId;

    public CloudFileQuery(String uid) {
        this.userId = uid;
    }

    /**
     * 根据服务器路径从网盘返回的数据库记录中获取该文件后台网盘信息中的MD5
     *
     * @param serverPath 服务器路径
     * @return 后台网盘信息中的MD5
     */
    public String queryFileMd5(String serverPath) {
        if (TextUtils.isEmpty(serverPath)) {
            return null;
        }

        // The server path and user are encoded in the URI itself, so no selection or arguments are
        // passed.
        Cursor cursor = BaseApplication.getInstance2().getContentResolver()
                .query(CloudFileContract.FilesContract.getServerPathUri(serverPath, userId),
                        new String[]{"file_md5"},
                        null,
                        null,
                        null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The column is resolved by name here; if several rows match, only the first is
                // read.
                return cursor.getString(cursor.getColumnIndex("file_md5"));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 查询下载任务的信息
     *
     * @param serverPath 服务器路径
     * @return 包含本地路径和最近修改时间的Pair
     */
    public Pair<String, Long> queryLocalPathAndModifyTime(String serverPath) {
        if (TextUtils.isEmpty(serverPath)) {
            return null;
        }

        Uri uri = TransferContract.DownloadTaskFiles.buildDownloadTaskFilesUri(userId);
        String[] projection = {
                "local_path",
                "local_last_modify_time"
        };
        String selection = "server_path" + "=?";
        String[] selectionArgs = {serverPath};
        Cursor cursor = BaseApplication.getInstance2().getContentResolver()
                .query(uri, projection, selection, selectionArgs, null);
        Pair<String, Long> localPathAndModifyTime = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are read by position in projection order: index 0 is local_path and
                // index 1 is local_last_modify_time.
                localPathAndModifyTime = Pair.create(
                        cursor.getString(0),
                        cursor.getLong(1));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Stays null when no download task file has this server path.
        return localPathAndModifyTime;
    }

    /**
     * 根据远程文件下载url，从状态为110的下载任务中查询后台网盘信息中的MD5
     *
     * @param remoteUrl 远程文件下载url
     * @return 后台网盘信息中的MD5
     */
    public String queryMd5ByRemoteUrl(String remoteUrl) {
        if (TextUtils.isEmpty(remoteUrl)) {
            return null;
        }

        Uri uri = TransferContract.DownloadTasks.buildDownloadTasksUri(userId);
        String[] projection = {"file_md5"};
        String selection = "remote_url=? AND state=?";
        // The state must also match, compared as the text 110, so a task with this URL in any
        // other state yields null.
        String[] selectionArgs = {remoteUrl, String.valueOf(110)};
        Cursor cursor = BaseApplication.getInstance2().getContentResolver()
                .query(uri, projection, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
