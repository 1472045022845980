package com.cyviren.compass.ui.personalpage.download.processor;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.task.download.DownloadTaskRecorder;

/**
 * 新建已完成任务，并复制到新的路径: the file of a finished task lies in the old default folder;
 * it is copied to the new one and recorded there as a finished task. When the copy fails the file
 * is downloaded again as a new task.
 */
public class CopyToNewPathProcessor extends Processor {

    private final FileInfo fileInfo;
    private final TransferTask oldTask;
    private final boolean overwrite;
    private final String localDir;
    private final String fileName;

    public CopyToNewPathProcessor(FileInfo fileInfo, TransferTask oldTask, boolean overwrite, String localDir,
                                  String fileName) {
        this.fileInfo = fileInfo;
        this.oldTask = oldTask;
        this.overwrite = overwrite;
        this.localDir = localDir;
        this.fileName = fileName;
    }

    @Override
    public void process() {
        boolean copied = oldTask.localFile != null && oldTask.localFile.exists()
                && oldTask.localFile.copyTo(BaseApplication.getInstance(), fileInfo.localFile);
        DownloadTask task = new DownloadTask(fileInfo.localFile, fileInfo.remoteUrl, fileInfo.size, null,
                localDir, fileName);
        task.setTransmitterType(fileInfo.getState() == 100 ? "2" : "0");
        DownloadTaskRecorder taskRecorder = new DownloadTaskRecorder(localDir, fileName);
        if (copied) {
            taskRecorder.addFinishedTask(task, overwrite);
            if (this.processListener != null) {
                this.processListener.onTaskReady(task.taskId);
            }
            return;
        }
        taskRecorder.add(task, overwrite, addTaskListener);
        new FileRecordStore().record(task.remoteUrl, task.getLocalPath(), fileInfo.serverPath);
        if (this.processListener != null) {
            this.processListener.onTaskProcessed(task.taskId, fileInfo);
        }
    }
}
