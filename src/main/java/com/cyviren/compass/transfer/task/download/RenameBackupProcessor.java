/*
 * Moves a changed local copy aside as a backup, then adds a new download task for the cloud file
 * as NewTaskProcessor does. Outside scoped storage it first renames the file under the default
 * download directory. If that rename fails, processing ends before any row, record or listener
 * call. Under scoped storage no rename is done here.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.transfer.task.DownloadTask;

public class RenameBackupProcessor extends Processor {

    private IDownloadable downloadable;
    private final boolean overwrite;
    private final String userName;
    private final String savePath;
    private final int priority;

    RenameBackupProcessor(IDownloadable downloadable, boolean overwrite, String userName,
                          String savePath, int priority) {
        this.downloadable = downloadable;
        this.overwrite = overwrite;
        this.userName = userName;
        this.savePath = savePath;
        this.priority = priority;
    }

    @Override
    public void process() {
        // 不是作用域存储
        if (!ScopedStorage.isScopedStorage()) {
            // 替换最后一个下载任务，并重命名对应的任务
            if (!AppStartupHelper.renameToBackup(DownloadPathUtils.getDefaultDirectory(
                    BaseApplication.getInstance())  + downloadable.getFilePath())) {
                return;
            }
        }

        DownloadTaskRecorder downloadTaskRecorder = new DownloadTaskRecorder(userName, savePath);
        FileRecordStore fileRecordStore = new FileRecordStore();
        DownloadTask downloadTask = downloadTaskRecorder.createTask(BaseApplication.getInstance(), downloadable);
        if (downloadTask == null) {
            return;
        }
        downloadTask.setPriority(priority);
        // Sets taskId from the inserted row, which the record and the listener call below rely on;
        // onAddTaskListener must be non-null.
        downloadTaskRecorder.add(downloadTask, overwrite, onAddTaskListener);
        fileRecordStore.insert(downloadTask.remoteUrl, downloadTask.getLocalPath(), String.valueOf(downloadable.getFileId()));
        if (onProcessListener != null) {
            onProcessListener.onProcess(downloadTask.taskId);
        }
    }
}
