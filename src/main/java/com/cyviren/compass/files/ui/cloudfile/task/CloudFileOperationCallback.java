/*
 * Creates transfer tasks for cloud files through P2PTaskPaths.createTask. It returns null when the
 * item is not a CloudFile or has no file path, so callers must handle a null result.
 */
package com.cyviren.compass.files.ui.cloudfile.task;

import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.transfer.P2PTaskPaths;
import com.cyviren.compass.transfer.base.ITaskGenerator;
import com.cyviren.compass.transfer.task.TransferTask;

public class CloudFileOperationCallback implements ITaskGenerator {

    /**
     * 创建一个 Task，非云端文件或路径为空时返回 null
     */
    @Override
    public TransferTask generateTask(IDownloadable downloadable,
                           String targetPath,
                           String filename) {
        // A null argument also fails the instanceof test, so this branch returns null for it.
        if (downloadable == null || !(downloadable instanceof CloudFile)) {
            String message =
                    "task generate downloadable = " + downloadable;
            return null;
        }
        String path = ((CloudFile) downloadable).getFilePath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // targetPath and filename are handed over without being checked here.
        return P2PTaskPaths.createTask(path, targetPath, filename);
    }

}
