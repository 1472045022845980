/*
 * Replaces an existing download task with a new one for the same cloud file. The old row is
 * deleted by id when a task is given; then a task is built, added, recorded in FileRecordStore and
 * reported to the process listener. The factory uses it for code 101, which comes only from a task
 * with status 110 or 106.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;

public class ReplaceTaskProcessor extends Processor {

    private IDownloadable downloadable;
    private TransferTask task;
    private final boolean overwrite;
    private final String userName;
    private final String savePath;
    private final int priority;

    ReplaceTaskProcessor(IDownloadable downloadable, TransferTask task, boolean overwrite, String userName,
                         String savePath, int priority) {
        this.downloadable = downloadable;
        this.task = task;
        this.overwrite = overwrite;
        this.userName = userName;
        this.savePath = savePath;
        this.priority = priority;
    }

    @Override
    public void process() {
        // 替换最后一个下载任务
        DownloadTaskRecorder downloadTaskRecorder = new DownloadTaskRecorder(userName, savePath);
        FileRecordStore fileRecordStore = new FileRecordStore();
        // Every code-101 path has a task, and a null task here only skips the delete.
        if (task != null) {
            downloadTaskRecorder.deleteTask(task.taskId);
        }
        DownloadTask downloadTask = downloadTaskRecorder.createTask(BaseApplication.getInstance(), downloadable);
        if (downloadTask == null) {
            return;
        }

        downloadTask.setPriority(priority);
        // add must come before the record insert and the listener call, which use the taskId it
        // sets.
        downloadTaskRecorder.add(downloadTask, overwrite, onAddTaskListener);
        fileRecordStore.insert(downloadTask.remoteUrl, downloadTask.getLocalPath(), String.valueOf(downloadable.getFileId()));
        if (onProcessListener != null) {
            onProcessListener.onProcess(downloadTask.taskId);
        }
    }
}
