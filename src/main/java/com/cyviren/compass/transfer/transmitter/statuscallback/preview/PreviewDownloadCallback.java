/*
 * Persists a preview download task's outcome through a content provider and reports it onward.
 * Progress writes the offset and an optional rate into the task's row. Success marks the row with
 * status 110, reads the task's local and remote URLs back, posts a finish message, triggers a
 * media scan and records the downloaded file. Failure maps the error number to a status and inner
 * code, stores them, then posts the row's remote URL with that code. Both outcomes also log
 * statistics events, and every write goes through one DownloadCloudFilesQuery bound to the task
 * key and its preview URI.
 */
package com.cyviren.compass.transfer.transmitter.statuscallback.preview;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.db.preview.contract.PreviewUris;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.encode.EncodeUtil;
import com.jaldevel.drive.network.base.GlobalMessageSender;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.transmitter.statuscallback.IStatusCallback;

import java.io.File;

/**
 * 预览下载任务状态回调
 */
public class PreviewDownloadCallback implements IStatusCallback {

    /**
     * Row id of this task under previewUri; it is appended to that URI for single-task reads and
     * passed as an argument of each ActionTracker message.
     */
    private final int taskId;
    /**
     * Query helper bound to the task key; all database writes in this class go through it, while
     * reads use contentResolver directly.
     */
    private final DownloadCloudFilesQuery store;
    private final ContentResolver contentResolver;
    /**
     * Reused buffer for progress updates; onProgress clears it on each call so a rate from an
     * earlier call is not resent.
     */
    private final ContentValues values;
    private final String taskKey;
    private final Uri previewUri;

    /**
     * 构造方法
     */
    public PreviewDownloadCallback(ContentResolver contentResolver, String taskKey, int id) {
        this.contentResolver = contentResolver;
        this.taskId = id;
        this.store = new DownloadCloudFilesQuery(taskKey);
        this.taskKey = taskKey;
        // Task table URI for this key; single-task URIs are formed by appending taskId to it, as
        // onSuccess and onFailed do.
        previewUri = PreviewUris.buildTasksUri(taskKey);
        values = new ContentValues();
    }

    private void scanMediaFile(Context context, String filepath) {
        Uri uri = Uri.parse("file://" + filepath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        BroadcastStat.reportSend(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    }

    /**
     * Reads the remote_url column of the given task row and posts message 106 with the task id,
     * status and a bundle holding that URL and the inner error code. A query that throws
     * IllegalStateException, a null cursor or an empty result sends nothing; other errors while
     * reading are swallowed, and an obtained cursor is always closed.
     */
    private void sendRemoteUrlMessage(Uri uri, int status, int innerErrorCode) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"remote_url"}, null, null, null);
        } catch (IllegalStateException e) {
        }
        if (cursor == null) {
            return;
        }
        try {

            if (!cursor.moveToFirst()) {
                return;
            }
            String remoteUrl = cursor.getString(0);
            Bundle mBundle = new Bundle(2);
            mBundle.putString("remote_url", remoteUrl);
            mBundle.putInt("extra_info_num", innerErrorCode);
            MessageDispatcher.ActionTracker.sendMessage(106, taskId, status, mBundle);
        } catch (Exception ex) {
        } finally {
            cursor.close();
        }
    }

    /**
     * Posts message 106 with status 110, the same status onSuccess writes to the row, carrying
     * only the remote URL.
     */
    private void sendFinishMessage(String remoteUrl) {
        Bundle mBundle = new Bundle(1);
        mBundle.putString("remote_url", remoteUrl);
        MessageDispatcher.ActionTracker.sendMessage(106, taskId, 110, mBundle);
        String message = "sendFinishMessage:" + mBundle;
    }

    /**
     * Scans the file first, then inserts a files-table row linking remote URL, encoded path, plain
     * path and modification time; for a missing file java.io.File reports a time of 0.
     */
    private void recordDownloadedFile(String localFile, String remoteUrl) {
        scanMediaFile(BaseApplication.getInstance(), localFile);
        // 本地记录下载文件的最后修改时间
        String localPath = EncodeUtil.encode(localFile);
        store.insertRecord(PreviewContract.TaskFiles.buildFilesUri(taskKey),
                contentResolver, remoteUrl, localPath, localFile,
                new File(localFile).lastModified());
    }

    @Override
    public void onSuccess(String newfile) {
        String bundleName = "onSuccess:" + newfile;
        // Marks the task row with status 110 and inner code 0 before anything else, so that state
        // is saved even if the read below fails.
        store.updateSuccess(contentResolver, previewUri, taskId, 110, 0);
        final String local_url = "local_url";
        final String remote_url = "remote_url";
        final String type = "transmitter_type";
        Uri taskUri = ContentUris.withAppendedId(previewUri, taskId);
        Cursor cursor = contentResolver.query(taskUri,
                new String[]{local_url, remote_url, type}, null, null, null);
        // A null cursor returns at once and skips all four statistics events at the end.
        if (cursor == null) {
            return;
        }
        try {

            // An empty result also returns; the finally still closes the cursor, but the
            // statistics events below are skipped.
            if (!cursor.moveToFirst()) {
                return;
            }
            String localUrl = cursor.getString(0);
            String remoteUrl = cursor.getString(1);
            String transferType = cursor.getString(2);
            // The finish message goes out before the media scan and record insert; an exception in
            // any of them is swallowed and the statistics are still logged.
            sendFinishMessage(remoteUrl);
            recordDownloadedFile(localUrl, remoteUrl);
        } catch (Exception ex) {
        } finally {
            cursor.close();
        }
        StatisticsLog.logEvent("total_preview_download");
        StatisticsLog.logEvent("filedownload_succuss");
        StatisticsLog.logEvent("DTDownloadFiles");
        StatisticsLog.logEvent("total_preview_download_succuss");
    }

    @Override
    public void onFailed(int errno, String errorMessage) {
        // Status 100 is kept only by errno 103; every other errno, listed or not, ends at 106.
        // Example: errno -7 gives status 106 and inner code 4, while an unlisted errno gives 106
        // with inner code 0.
        int status = 100;
        int innerErrorCode = 0;
        switch (errno) {
            case -7:
                status = 106;
                innerErrorCode = 4;
                break;
            case 1000:
                status = 106;
                innerErrorCode = 3;
                break;
            case 31066:
                status = 106;
                innerErrorCode = 1;
                break;
            case 31426:
                status = 106;
                innerErrorCode = 9;
                break;
            case 101:
                status = 106;
                innerErrorCode = 101;
                break;
            case 102:
                status = 106;
                innerErrorCode = 102;
                break;
            case 103:
                innerErrorCode = 103;
                break;
            default:
                status = 106;
                break;
        }
        // Errno 101 also sends global message 100 with zero arguments before the failure is
        // stored.
        if (errno == 101) {
            GlobalMessageSender.sendWithArgs(100, 0, 0);
        }
        // The failure is stored first; the row's remote URL is then read back and posted with the
        // same status and inner code.
        store.updateFailure(contentResolver, previewUri, taskId, status, innerErrorCode, errorMessage);
        Uri taskFileUri = ContentUris.withAppendedId(previewUri, taskId);
        sendRemoteUrlMessage(taskFileUri, status, innerErrorCode);
        // Inner code 3 comes only from errno 1000, so that case skips the error events but is
        // still counted in total_preview_download.
        if (innerErrorCode != 3) {
            StatisticsLog.logEvent("filedownload_error");
            StatisticsLog.logEvent("DTDownloadFiles");
        }
        StatisticsLog.logEvent("total_preview_download");
        String message = "onFailed:" + errno;
    }

    @Override
    public int onProgress(long offset, long rate) {
        // Clearing drops any rate from the previous call; a negative rate leaves the key out, so
        // only the offset is sent.
        values.clear();
        values.put("offset_size", offset);
        if (rate >= 0) {
            values.put("rate", rate);
        }
        // Returns the store's progress update result unchanged.
        return store.updateProgress(contentResolver, previewUri, taskId, values);
    }
}
