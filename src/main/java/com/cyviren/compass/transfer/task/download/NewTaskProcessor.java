/*
 * Adds a new download task for a cloud file, records its remote and local paths with the file id
 * in FileRecordStore, and reports the new task id.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.DownloadTask;

class NewTaskProcessor extends Processor {

    private IDownloadable downloadable;
    private final boolean overwrite;
    private final String userName;
    private final String savePath;
    private final int priority;

    NewTaskProcessor(IDownloadable downloadable, boolean overwrite, String userName, String savePath, int priority) {
        this.downloadable = downloadable;
        this.overwrite = overwrite;
        this.userName = userName;
        this.savePath = savePath;
        this.priority = priority;
    }

    /**
     * add must run before the record insert and the listener call, because it sets taskId from the
     * inserted row. onAddTaskListener must be set, since add calls it. When no task can be built,
     * nothing is written.
     */
    @Override
    public void process() {
        // 新增下载任务
        DownloadTaskRecorder downloadTaskRecorder = new DownloadTaskRecorder(userName, savePath);
        FileRecordStore fileRecordStore = new FileRecordStore();
        DownloadTask downloadTask = downloadTaskRecorder.createTask(BaseApplication.getInstance(), downloadable);
        if (downloadTask == null) {
            return;
        }
        downloadTask.setPriority(priority);
        downloadTaskRecorder.add(downloadTask, overwrite, onAddTaskListener);
        fileRecordStore.insert(downloadTask.remoteUrl, downloadTask.getLocalPath(), String.valueOf(downloadable.getFileId()));
        if (onProcessListener != null) {
            onProcessListener.onProcess(downloadTask.taskId);
        }
    }
}
