/*
 * Backup transfer task that hands all its arguments to BackupTransmitter unchanged and turns
 * resume off.
 */
package com.cyviren.compass.backup.transfer2;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.transfer.transmitter.TransferConfig;

/**
 * 备份传输任务
 */
public class BackupTransferTask extends BackupTransmitter {

    public BackupTransferTask(
            int taskType, RFile r, String uk, String bduss, TransferConfig config,
            String rapidUploadValue, String remoteFileName, int multiPartUploadEnabled) {
        super(taskType, r, uk, bduss, config, rapidUploadValue, remoteFileName, multiPartUploadEnabled);
        // Called after super(...) returns, so resume is off once construction finishes.
        setResumeEnabled(false);
    }
}
