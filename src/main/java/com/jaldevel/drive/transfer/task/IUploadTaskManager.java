/*
 * Declares the upload counterpart of the download queue: each task is added singly from an upload
 * info generator, processor factory, result receiver and interceptor, then counted, read by index,
 * paused, removed or cleared.
 */
package com.jaldevel.drive.transfer.task;

import com.cyviren.compass.transfer.base.ITransferInterceptor;
import com.cyviren.compass.transfer.base.IUploadInfoGenerator;
import com.cyviren.compass.transfer.task.IUploadProcessorFactory;
import com.cyviren.compass.transfer.task.TaskResultReceiver;
import com.cyviren.compass.transfer.task.TransferTask;

import java.util.List;

/**
 * 上传任务管理
 */
public interface IUploadTaskManager {
    void addTask(IUploadInfoGenerator iUploadInfo, IUploadProcessorFactory iUploadProcessorFactory, TaskResultReceiver taskResultReceiver, ITransferInterceptor iTransferInterceptor);

    void clearTasks();

    int getActiveCount();

    int getQueueSize();

    TransferTask getTask(int index);

    void pauseTasks(List<Integer> list, boolean force);

    void removeTasks(long[] ids);
}
