/*
 * Declares queue operations over download transfer tasks: adding one file or a list with a
 * processor factory, result receiver and int type, reading counts and a task by index, and
 * pausing, removing or clearing tasks.
 */
package com.jaldevel.drive.transfer.task;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory;
import com.cyviren.compass.transfer.task.ITaskStateCallback;
import com.cyviren.compass.transfer.task.TaskResultReceiver;
import com.cyviren.compass.transfer.task.TransferTask;

import java.util.List;

public interface IDownloadTaskManager {
    void addTask(IDownloadable iCloudFile, IDownloadProcessorFactory iDownloadProcessorFactory, TaskResultReceiver taskResultReceiver, int type);

    void addTaskList(List<? extends IDownloadable> list, IDownloadProcessorFactory iDownloadProcessorFactory, TaskResultReceiver taskResultReceiver, int type);

    void addTasksWithCallback(List<? extends IDownloadable> list, IDownloadProcessorFactory iDownloadProcessorFactory, TaskResultReceiver taskResultReceiver, int type, ITaskStateCallback iTaskStateCallback);

    void clearTasks();

    int getActiveCount();

    int getCompletedCount();

    int getQueueSize();

    TransferTask getTask(int index);

    /**
     * pauseTasks selects tasks by a list of Integer, while removeTasks selects them by long ids.
     */
    void pauseTasks(List<Integer> list, boolean force);

    void removeTasks(long[] ids);
}
