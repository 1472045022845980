/*
 * Abstract description of one kind of stored transfer task. Subclasses supply the content URI,
 * selection and projection used to query rows, and build or restore a TransferTask from a cursor
 * row. They also give the task type and notify URI, and say whether progress can be resumed and
 * whether the task may start automatically.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;

/**
 * 任务查询对象的基类
 */
public abstract class TaskQuery {

    protected String taskUrl;
    protected String taskTag;

    public TaskQuery(ContentResolver resolver, String taskUrl, String taskTag) {
        this.taskUrl = taskUrl;
        this.taskTag = taskTag;
    }

    // 任务常量，提供获取任务必要的参数
    public abstract Uri getContentUri();

    public abstract String getSelection();

    public abstract String[] getProjection();

    // 任务主要行为
    public abstract TransferTask createTask(Context context, Cursor cursor, IRateLimitable rateLimiter, ITransferCalculable calculator);

    public abstract void restoreTask(TransferTask task, Cursor cursor);

    // 任务控制参数
    public abstract int getTaskType();

    public abstract Uri getNotifyUri();

    /**
     * 是否可以被恢复任务进度
     */
    public abstract boolean isResumable();

    /**
     * 是否可以被自动开始
     */
    public abstract boolean shouldAutoStart();

}
