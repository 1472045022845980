/*
 * Turns a downloadable cloud item into a download task, which is returned as the FileInfo that
 * later processing works on. createFileInfo resolves a local path through ScopedStorage using the
 * account's secret key. It builds a task only when both that path and the item's download link are
 * non-empty, and returns null otherwise. The constructor's four settings decide which directory
 * and path type go into the task: base path, custom path, default path and the keep-original flag.
 */
package com.cyviren.compass.ui.personalpage.download;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.IFileInfoGenerator;
import com.cyviren.compass.transfer.task.download.DownloadTask;

public class DownloadableInfoGenerator implements IFileInfoGenerator {

    private Context context;

    private String defaultPath;

    private String basePath;

    private String customPath;

    private boolean keepOriginalPath;

    public DownloadableInfoGenerator(Context context, String basePath, String customPath, String defaultPath,
            boolean keepOriginalPath) {
        this.context = context;
        this.basePath = basePath;
        this.customPath = customPath;
        this.defaultPath = defaultPath;
        this.keepOriginalPath = keepOriginalPath;
    }

    @Override
    public FileInfo createFileInfo(IDownloadable downloadable) {
        // A null item gives null, just as an empty local path or download link does further down.
        if (downloadable == null) {
            return null;
        }
        String localPath = ScopedStorage.resolveDefaultPath(context, downloadable, Account.INSTANCE .getSecretKey());
        String logMessage = "addDownloadTask::localPath = " + localPath;
        DownloadTask downloadTask = null;
        if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(downloadable.getFileDlink())) {
            String sourceFsId = null;
            // A file id of zero or below leaves sourceFsId null, so the task carries no source id.
            if (downloadable.getFileId() > 0) {
                sourceFsId = String.valueOf(downloadable.getFileId());
            }
            // keepOriginalPath wins and uses the item's remote path, keeping type 1. Otherwise a
            // non-empty customPath is used with type 1. Example: keepOriginalPath false and
            // customPath "" gives type 2 with defaultPath.
            String currentPath = customPath;
            int currentPathType = 1; // path type: 1. 指定目录 2. 默认目录
            if (keepOriginalPath) {
                currentPath = downloadable.getFilePath();
            } else if (TextUtils.isEmpty(customPath)) {
                currentPathType = 2;
                currentPath = defaultPath;
            }

            downloadTask = new DownloadTask(
                    downloadable.getFileDlink(),
                    RFileFactoryKt.toRFile(localPath),
                    downloadable.getSize(),
                    downloadable.getFilePath(),
                    basePath,
                    currentPath,
                    sourceFsId,
                    currentPathType,
                    downloadable.getFileName());
        }
        return downloadTask;
    }
}
