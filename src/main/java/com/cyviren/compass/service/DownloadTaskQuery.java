/*
 * Describes how the main download queue is read from the transfer tasks content provider: which
 * URI and columns to query, how rows are ordered, and how each row becomes a task object.
 * TransferTaskManager hands this query to a download scheduler. createTask picks a task class from
 * the row's transmitter_type, and restoreTask copies the row's saved state, progress, size, remote
 * URL and p2p fields onto a task. Tasks from this query start automatically, can be resumed and
 * report task type 1.
 */
package com.cyviren.compass.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.offlinedownload.whatsapp.finish.WhatsAppTransferTask;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TaskQuery;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.task.download.sdk.impl.SdkDownloadTask;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;
import com.cyviren.compass.ui.personalpage.PersonalPageDownloadTask;

class DownloadTaskQuery extends TaskQuery {
    DownloadTaskQuery(ContentResolver resolver, String bduss, String uid) {
        super(resolver, bduss, uid);
    }


    @Override
    public Uri getContentUri() {
        // Built from the inherited taskUrl; getNotifyUri uses the same taskUrl with the
        // DownloadTasks contract, so both URIs refer to the same task set.
        return TransferContract.Tasks.buildUri(taskUrl);
    }

    @Override
    public String[] getProjection() {
        // createTask and restoreTask look columns up by name, so every column they read
        // (transmitter_type, state, size, offset_size, remote_url, p2p_fgid, is_p2p_failed) has to
        // stay in this list.
        return new String[] {
                "_id",
                "local_url",
                "transmitter_type",
                "state",
                "type",
                "size",
                "offset_size",
                "remote_url",
                "date",
                "priority",
                "file_md5",
                "is_p2p_failed",
                "p2p_fgid",
                "is_p2p_task",
                "is_download_sdk_task"
        };
    }

    @Override
    public TransferTask createTask(Context context, Cursor cursor, IRateLimitable rateLimiter,
            ITransferCalculable transferCalculable) {

        // transmitter_type is compared as text, so "2", "5" and "7" pick special task classes; any
        // other value, including null, falls through to a plain DownloadTask.
        String transmitterType = cursor.getString(
                cursor.getColumnIndex("transmitter_type"));

        if ("2".equals(
                transmitterType)) {
            return new PersonalPageDownloadTask(cursor, rateLimiter, taskUrl, taskTag, transferCalculable);
        }

        if ("5".equals(transmitterType)) {
            return new SdkDownloadTask(cursor, rateLimiter, taskUrl, taskTag, transferCalculable);
        }

        if ("7"
                .equals(transmitterType)) {
            return new WhatsAppTransferTask(cursor, rateLimiter, taskUrl, taskTag, transferCalculable);
        }

        return new com.cyviren.compass.transfer.task.DownloadTask(cursor, rateLimiter, taskUrl, taskTag, transferCalculable);
    }

    @Override
    public Uri getNotifyUri() {
        return TransferContract.DownloadTasks.buildNotifyUri(taskUrl);
    }

    @Override
    public int getTaskType() {
        // Identifies this query's tasks as type 1; PreviewTaskQuery reports -1 instead.
        return 1;
    }

    @Override
    public void restoreTask(TransferTask task, Cursor cursor) {
        task.status = cursor.getInt(cursor.getColumnIndex("state"));
        task.offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
        task.fileSize = cursor.getLong(cursor.getColumnIndex("size"));
        task.remoteUrl = cursor.getString(cursor.getColumnIndex("remote_url"));
        DownloadTask downloadTask = (DownloadTask) task;
        // Restored main-queue downloads are not Wi-Fi-only, whereas PreviewTaskQuery marks its
        // tasks Wi-Fi-only.
        downloadTask.setWifiOnly(false);
        // The p2p columns are read only when the lookup finds them, so a cursor without them
        // leaves the task's existing p2p values in place.
        int fgidIndex = cursor.getColumnIndex("p2p_fgid");
        if (fgidIndex > 0) {
            task.p2pFgid = cursor.getString(fgidIndex);
        }
        int isP2pFailedIndex = cursor.getColumnIndex("is_p2p_failed");
        if (isP2pFailedIndex >= 0) {
            // The column holds an integer flag; only the value 1 counts as failed, and any other
            // number clears the flag.
            task.isP2pFailed = 1 == cursor.getInt(isP2pFailedIndex);
        }
        task.setTransmitterType(cursor.getString(cursor.getColumnIndex("transmitter_type")));
    }

    @Override
    public boolean shouldAutoStart() {
        return true;
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public String getSelection() {
        // The returned text is an ORDER BY clause: higher priority first, then, among priority-1
        // rows, the newest date first; other priorities all get 0 for the second key. Example:
        // rows (1, date 100), (1, date 200), (0, date 300) come out as 200, 100, 300.
        return "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
    }
}
