package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;

/**
 * The file was downloaded before, to a save path that has changed since: the finished copy is
 * copied to the new path and recorded there as a finished task. When there is nothing to copy or
 * the copy fails, the file is queued for download again.
 */
class SelectableItem extends Processor {

    private final IDownloadable downloadable;
    private final TransferTask task;
    private final boolean overwrite;
    private final String userName;
    private final String savePath;
    private final int priority;

    SelectableItem(IDownloadable downloadable, TransferTask task, boolean overwrite, String userName,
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
        // 新增下载已完成的任务并拷贝到新路径
        DownloadTaskRecorder downloadTaskRecorder = new DownloadTaskRecorder(userName, savePath);
        DownloadTask downloadTask = downloadTaskRecorder.createTask(BaseApplication.getInstance(), downloadable);
        if (downloadTask == null) {
            return;
        }
        downloadTask.setPriority(priority);
        boolean copied = task != null && task.localFile != null && downloadTask.localFile != null
                && task.localFile.copyTo(BaseApplication.getInstance(), downloadTask.localFile);
        if (copied) {
            downloadTaskRecorder.update(downloadTask, overwrite);
        } else {
            downloadTaskRecorder.add(downloadTask, overwrite, onAddTaskListener);
        }
        if (onProcessListener != null) {
            onProcessListener.onProcess(downloadTask.taskId);
        }
    }
}
