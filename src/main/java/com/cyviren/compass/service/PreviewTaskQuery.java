/*
 * Describes the separate queue of preview downloads: the URI, columns and ordering, and how each
 * row becomes a task. Rows with transmitter_type "2" become PersonalPageDownloadTask and all
 * others plain DownloadTask, and each is marked Wi-Fi-only. Unlike DownloadTaskQuery, these tasks
 * do not start automatically, are not resumable and report task type -1. restoreTask copies back
 * only state and offset.
 */
package com.cyviren.compass.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.db.preview.contract.PreviewContract;
import com.jaldevel.drive.db.preview.contract.PreviewTasks;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TaskQuery;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;
import com.cyviren.compass.ui.personalpage.PersonalPageDownloadTask;

/**
 * 预览任务查询
 */

class PreviewTaskQuery extends TaskQuery {

    PreviewTaskQuery(ContentResolver resolver, String bduss, String uid) {
        super(resolver, bduss, uid);
    }

    @Override
    public Uri getContentUri() {
        return PreviewTasks.buildUri(taskUrl);
    }

    @Override
    public String[] getProjection() {
        // A shorter list than DownloadTaskQuery's, with no p2p or SDK columns; createTask and
        // restoreTask here never read those columns.
        return new String[]{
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
                "file_md5"
                };
    }

    @Override
    public TransferTask createTask(Context context, Cursor cursor, IRateLimitable limitable, ITransferCalculable transferCalculable) {

        DownloadTask downloadTask;

        // TextUtils.equals treats a null transmitter_type as unequal, so such rows become a plain
        // DownloadTask.
        if (TextUtils.equals("2",
                cursor.getString(cursor.getColumnIndex("transmitter_type")))) {
            downloadTask = new PersonalPageDownloadTask(cursor, limitable, taskUrl, taskTag, transferCalculable);
        } else {
            downloadTask = new DownloadTask(cursor, limitable, taskUrl, taskTag, transferCalculable);
        }

        downloadTask.setWifiOnly(true);
        return downloadTask;
    }

    @Override
    public Uri getNotifyUri() {
        return PreviewContract.buildNotifyUri(taskUrl);
    }

    @Override
    public int getTaskType() {
        return -1;
    }

    @Override
    public void restoreTask(TransferTask task, Cursor cursor) {
        task.status = cursor.getInt(cursor.getColumnIndex("state"));
        task.offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
    }

    @Override
    public boolean shouldAutoStart() {
        return false;
    }

    @Override
    public boolean isResumable() {
        return false;
    }

    @Override
    public String getSelection() {
        // Same ordering as DownloadTaskQuery: higher priority first, newest date first among
        // priority-1 rows.
        return "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
    }
}
