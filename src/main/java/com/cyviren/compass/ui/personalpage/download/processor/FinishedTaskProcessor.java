/*
 * Records a download whose file is already present as a finished task, without starting a
 * transfer. process builds a DownloadTask from the FileInfo's local file, URL and size. It sets
 * transmitter type "2" when the FileInfo state is 100, and adds the task through a
 * DownloadTaskRecorder as finished, honouring the overwrite flag. It then reports onTaskReady with
 * the new task's id.
 */
package com.cyviren.compass.ui.personalpage.download.processor;

import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.download.DownloadTaskRecorder;

/**
 * 任务已经存在文件
 *
 */

public class FinishedTaskProcessor extends Processor {

    private FileInfo fileInfo;
    private final boolean overwrite;
    private String localDir;
    private final String fileName;

    public FinishedTaskProcessor(FileInfo fileInfo, boolean overwrite, String localDir, String fileName) {
        this.fileInfo = fileInfo;
        this.overwrite = overwrite;
        this.localDir = localDir;
        this.fileName = fileName;
    }

    @Override
    public void process() {
        DownloadTask task = new DownloadTask(
                fileInfo.localFile,
                fileInfo.remoteUrl,
                fileInfo.size,
                null,
                localDir, fileName);
        // For any other state, the transmitter type is left as DownloadTask's constructor sets it.
        if (fileInfo.getState() == 100) {
            task.setTransmitterType("2");
        }
        DownloadTaskRecorder taskRecorder = new DownloadTaskRecorder(localDir, fileName);
        taskRecorder.addFinishedTask(task, overwrite);
        // Only onTaskReady is sent; onTaskProcessed is not called here.
        if (this.processListener != null) {
            this.processListener.onTaskReady(task.taskId);
        }
        String logMessage = "taskPath = " + task.getLocalPath();
    }
}
