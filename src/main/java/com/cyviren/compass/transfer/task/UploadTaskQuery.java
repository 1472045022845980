/*
 * Tells the generic task loader how to read unfinished uploads: which content URI and columns to
 * query, how rows are ordered, how to turn a row into an UploadTask and how to refresh an existing
 * task from a later row. It reports every task as resumable and auto-starting. createTask builds a
 * new UploadTask from a row, while restoreTask only copies state, offset and, when present,
 * quality and uploadId onto an existing one.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;

/**
 * 任务查询器，用于获取上传表中未完成的任务
 */
class UploadTaskQuery extends TaskQuery {

    /**
     * CTOR.
     *
     * @param contentResolver contentResolver
     * @param callbackUrl     任务的通知回调地址
     * @param taskTag 任务标识
     */
    UploadTaskQuery(ContentResolver contentResolver, String callbackUrl, String taskTag) {
        super(contentResolver, callbackUrl, taskTag);
    }

    @Override
    public Uri getContentUri() {
        // The query URI and the notify URI below are both built from the same taskUrl.
        return TransferContract.PendingUploadTasks.buildUri(taskUrl);
    }

    @Override
    public String[] getProjection() {
        // Every column the UploadTask cursor constructor and restoreTask read must be listed here;
        // need_override, extra_info_num, quality and upload_id are read only if present.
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
                "need_override",
                "extra_info_num",
                "quality",
                "upload_id",
        };
    }

    @Override
    public int getTaskType() {
        return 0;
    }

    @Override
    public TransferTask createTask(
            Context context,
            Cursor cursor,
            IRateLimitable rateLimitable,
            ITransferCalculable calculable) {

        // The cursor supplies the per-row fields; rateLimitable is not passed on, and taskUrl and
        // taskTag fill the constructor's remoteUrl and localUrl parameters.
        return new UploadTask(context, cursor, taskUrl, taskTag, calculable);
    }

    @Override
    public Uri getNotifyUri() {
        return TransferContract.UploadTasks.buildNotifyUri(taskUrl);
    }

    @Override
    public boolean isResumable() {
        return true;
    }

    @Override
    public boolean shouldAutoStart() {
        return true;
    }

    @Override
    public void restoreTask(TransferTask task, Cursor cursor) {
        // The casts below assume the task was built by this query's createTask, which always
        // returns an UploadTask.
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        // state and offset_size are read without an index check, so the projection must include
        // them; the optional columns below are checked first.
        long offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
        int qualityColumn = cursor.getColumnIndex("quality");
        if (qualityColumn >= 0) {
            ((UploadTask) task).quality = cursor.getInt(qualityColumn);
        }
        int uploadIdColumn = cursor.getColumnIndex("upload_id");
        if (uploadIdColumn >= 0) {
            ((UploadTask) task).uploadId = cursor.getString(uploadIdColumn);
        }
        // Only these two values and the optional fields are refreshed; the paths and the override
        // flag keep their construction-time values.
        task.status = state;
        task.offsetSize = offsetSize;
    }

    /**
     * 排序：高优先级在前，优先级为1的任务按日期倒序
     */
    @Override
    public String getSelection() {
        // For example, rows with priority 2, priority 1 dated 5 and priority 1 dated 9 come back
        // as 2, then 1/9, then 1/5; priorities other than 1 all get 0 as their second key, so ties
        // among them are not ordered by date.
        return "priority DESC,CASE WHEN priority=1 THEN date ELSE 0 END DESC";
    }
}
