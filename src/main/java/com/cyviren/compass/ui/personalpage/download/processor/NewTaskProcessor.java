/*
 * Adds a fresh download task for the FileInfo. process builds a DownloadTask and sets transmitter
 * type "2" when the FileInfo state is 100, and "0" otherwise. It adds the task through the
 * recorder, passing the add-task listener. It then stores the URL, local path and server path in a
 * FileRecordStore. Finally it reports onTaskProcessed. The recorder and the store are created
 * once, in the constructor.
 */
package com.cyviren.compass.ui.personalpage.download.processor;

import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.download.DownloadTaskRecorder;

/**
 * 新增下载任务
 *
 */

public class NewTaskProcessor extends Processor {

    private FileInfo fileInfo;
    private final boolean overwrite;
    private final DownloadTaskRecorder taskRecorder;
    private final FileRecordStore logStore;
    private final String localDir;
    private final String fileName;

    public NewTaskProcessor(FileInfo fileInfo, boolean overwrite, String localDir, String fileName) {
        this.fileInfo = fileInfo;
        this.overwrite = overwrite;
        taskRecorder = new DownloadTaskRecorder(localDir, fileName);
        logStore = new FileRecordStore();
        this.localDir = localDir;
        this.fileName = fileName;
    }

    @Override
    public void process() {
        Boolean isFinished = fileInfo.getState() == 100;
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
        // The record is written after the add, pairing the new task's remote URL and local path
        // with the FileInfo's server path.
        logStore.record(
                task.remoteUrl,
                task.getLocalPath(),
                fileInfo.serverPath);

        // Reports onTaskProcessed with the new id and the FileInfo, rather than onTaskReady.
        if (this.processListener != null) {
            this.processListener.onTaskProcessed(task.taskId, fileInfo);
        }
        String logMessage = "taskPath = " + task.getLocalPath();
    }
}
