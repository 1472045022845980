/*
 * Records a cloud file whose local copy is already present as a finished download, then reports
 * the resulting task id to the process listener.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;

class FinishedTaskProcessor extends Processor {

    private IDownloadable downloadable;
    private final boolean overwrite;
    private final String userName;
    private final String savePath;
    private final int priority;

    FinishedTaskProcessor(IDownloadable downloadable, boolean overwrite, String userName, String savePath, int priority) {
        this.downloadable = downloadable;
        this.overwrite = overwrite;
        this.userName = userName;
        this.savePath = savePath;
        this.priority = priority;
    }

    /**
     * Returns without calling the listener when no task can be built. Otherwise update inserts the
     * task as finished unless it already has a positive id, and the listener gets the id read
     * after that write.
     */
    @Override
    public void process() {
        // 新增下载已完成的任务
        DownloadTaskRecorder downloadTaskRecorder = new DownloadTaskRecorder(userName, savePath);
        DownloadTask downloadTask = downloadTaskRecorder.createTask(BaseApplication.getInstance(), downloadable);
        if (downloadTask == null) {
            return;
        }
        downloadTask.setPriority(priority);
        downloadTaskRecorder.update(downloadTask, overwrite);
        if (onProcessListener != null) {
            onProcessListener.onProcess(downloadTask.taskId);
        }
    }
}
