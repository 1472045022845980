/*
 * Replaces an existing download task with a fresh one for the same file. process first deletes the
 * old task by id through the recorder. It then builds a new DownloadTask from the FileInfo, with
 * transmitter type "2" for state 100 and "0" otherwise. It adds the new task with the overwrite
 * flag and the add-task listener, logs the URL, local path and server path, and reports both task
 * ids to the listener.
 */
package com.cyviren.compass.ui.personalpage.download.processor;

import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.task.download.DownloadTaskRecorder;

/**
 * 更新下载任务，删除原有任务，并新增下载任务
 *
 */

public class ReplaceTaskProcessor extends Processor {

    private FileInfo fileInfo;
    private TransferTask oldTask;
    private final DownloadTaskRecorder taskRecorder;
    private final FileRecordStore logStore;
    private final boolean overwrite;
    private final String localDir;
    private final String fileName;

    public ReplaceTaskProcessor(FileInfo fileInfo, TransferTask oldTask, boolean overwrite, String localDir, String fileName) {
        this.fileInfo = fileInfo;
        this.oldTask = oldTask;
        this.overwrite = overwrite;
        this.localDir = localDir;
        this.fileName = fileName;
        taskRecorder = new DownloadTaskRecorder(localDir, fileName);
        logStore = new FileRecordStore();
    }

    @Override
    public void process() {
        Boolean isFinished = fileInfo.getState() == 100;
        // oldTask is read without a null check. The factory picks this processor only from
        // actionTable columns 3 and 4, which both require an existing task. The deletion always
        // runs before the new task is added.
        taskRecorder.deleteTask(oldTask.taskId);
        final DownloadTask task = new DownloadTask(
                fileInfo.localFile,
                fileInfo.remoteUrl,
                fileInfo.size,
                null, localDir, fileName);
        if (isFinished) {
            task.setTransmitterType("2");
        } else {
            task.setTransmitterType("0");
        }
        taskRecorder.add(task, overwrite, addTaskListener);
        logStore.record(
                task.remoteUrl,
                task.getLocalPath(),
                fileInfo.serverPath);
        // onTaskProcessed receives the old task's id, while onTaskReady receives the new one, in
        // that order.
        if (this.processListener != null) {
            this.processListener.onTaskProcessed(oldTask.taskId, fileInfo);
            this.processListener.onTaskReady(task.taskId);
        }
        String logMessage = "taskPath = " + task.getLocalPath();
    }
}
