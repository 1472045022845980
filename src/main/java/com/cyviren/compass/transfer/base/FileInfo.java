package com.cyviren.compass.transfer.base;

import com.jaldevel.drive.kernel.util.RFile;

/**
 * The file that a download is made for: where it comes from, where it goes and how big it is.
 * Subclasses tell their kind through getTaskType(), which is also the state the processors read.
 */
public abstract class FileInfo {

    public final String remoteUrl;
    public final RFile localFile;
    public final long size;
    public final String serverPath;
    public final String md5;
    public final String fileName;

    protected FileInfo(String remoteUrl, RFile localFile, long size, String serverPath, String md5,
            String fileName) {
        this.remoteUrl = remoteUrl;
        this.localFile = localFile;
        this.size = size;
        this.serverPath = serverPath;
        this.md5 = md5;
        this.fileName = fileName;
    }

    public abstract int getTaskType();

    public int getState() {
        return getTaskType();
    }
}
