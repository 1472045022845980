/*
 * A download record on top of FileInfo that keeps the remote URL, the local and parent paths, the
 * server MD5 and the priority as final fields, and reports task type 100.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.transfer.base.FileInfo;

public class DownloadTask extends FileInfo {

    public final int priority;
    public final String remoteUrl;
    public final String localPath;
    public final String parentPath;
    public final String serverMd5;

    public DownloadTask(String userName, RFile path, long size, String remoteUrl, String localPath, String parentPath, String serverMd5, int priority, String account) {
        // The fourth FileInfo argument is passed as null and serverMd5 goes in as the fifth.
        super(userName, path, size, null, serverMd5, account);
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.parentPath = parentPath;
        this.serverMd5 = serverMd5;
        this.priority = priority;
    }

    @Override
    public int getTaskType() {
        return 100;
    }
}
