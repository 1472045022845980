/*
 * Handles a changed local copy that already has a task. The old copy is backed up, the existing
 * task's row is deleted, and a new task is added and recorded as in NewTaskProcessor. Outside
 * scoped storage the backup is a rename of the file under the default download directory, and a
 * failed rename stops processing before any row is touched. The factory builds it only for code
 * 108, which lookupAction gives only when a task exists.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.log.storage.db.FileRecordStore;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.TransferTask;

import java.io.File;

public class ReplaceBackupProcessor extends Processor {

    private IDownloadable downloadable;
    private TransferTask task;
    private final boolean overwrite;
    private final String userName;
    private final String savePath;
    private final int priority;

    ReplaceBackupProcessor(IDownloadable downloadable, TransferTask task, boolean overwrite, String userName,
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
        if (ScopedStorage.isScopedStorage()) {
            // The backup name is built from the task file's name with a backup_ prefix.
            RFile backupFile = RFileFactoryKt.toRFile(File.separator + "backup_" + task.localFile.name());
            task.localFile.resolve(backupFile.name());
            String oldPath = "oldPath = " + task.localFile.getUriString();
        } else {
            // 替换最后一个下载任务，并重命名对应的任务
            if (!AppStartupHelper.renameToBackup(DownloadPathUtils.getDefaultDirectory(
                    BaseApplication.getInstance())  + downloadable.getFilePath())) {
                return;
            }
        }

        DownloadTaskRecorder downloadTaskRecorder = new DownloadTaskRecorder(userName, savePath);
        FileRecordStore fileRecordStore = new FileRecordStore();
        // The old row is deleted before the new task is built, so if createTask returns null the
        // file is left with no task row.
        downloadTaskRecorder.deleteTask(task.taskId);
        DownloadTask downloadTask = downloadTaskRecorder.createTask(BaseApplication.getInstance(), downloadable);
        if (downloadTask == null) {
            return;
        }

        downloadTask.setPriority(priority);
        // Sets taskId from the inserted row, which the record and listener below need.
        downloadTaskRecorder.add(downloadTask, overwrite, onAddTaskListener);
        fileRecordStore.insert(downloadTask.remoteUrl, downloadTask.getLocalPath(), String.valueOf(downloadable.getFileId()));
        if (onProcessListener != null) {
            onProcessListener.onProcess(downloadTask.taskId);
        }
    }
}
