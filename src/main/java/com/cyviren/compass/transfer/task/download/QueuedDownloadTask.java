/*
 * A FileInfo task built only from a name, path, size and account, leaving two FileInfo arguments
 * null and reporting task type 104.
 */
package com.cyviren.compass.transfer.task.download;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.transfer.base.FileInfo;

public class QueuedDownloadTask extends FileInfo {

    public QueuedDownloadTask(String name, RFile path, long size, String account) {
        super(name, path, size, null, null, account);
    }

    @Override
    public int getTaskType() {
        return 104;
    }
}
