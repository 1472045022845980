package com.jaldevel.drive.transfer.base;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.transfer.task.BaseTransferTask;

public interface ITaskGenerator {

    /**
     * Parameter order is destination first, then source.
     */
    BaseTransferTask createTask(IDownloadable downloadable, String to, String from);
}
