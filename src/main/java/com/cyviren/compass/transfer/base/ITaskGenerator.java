package com.cyviren.compass.transfer.base;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.cyviren.compass.transfer.task.TransferTask;

public interface ITaskGenerator {

    /**
     * Builds the download task of one item; what the two strings hold (file name and local
     * directory, or account keys) is the implementation's own.
     */
    TransferTask generateTask(IDownloadable downloadable, String first, String second);
}
