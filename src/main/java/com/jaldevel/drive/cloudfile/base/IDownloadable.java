package com.jaldevel.drive.cloudfile.base;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

/**
 * A cloud item that a download task can be made from.
 */
public interface IDownloadable {

    String getFileDlink();

    long getFileId();

    String getFileName();

    String getFilePath();

    CloudFile getParent();

    String getServerMD5();

    long getSize();
}
