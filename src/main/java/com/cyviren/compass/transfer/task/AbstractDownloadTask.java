/*
 * Download-side base for transfer tasks that drives a transmitter built by the subclass's
 * createTransmitter. onStart sets status 104 and starts a new transmitter, onCancel sets status
 * 105 and stops it, and onFailed removes it, passing on whether it may restart. Each of the three
 * clears the transmitter field afterwards, so a later stop or remove finds null and skips it.
 */
package com.cyviren.compass.transfer.task;

import android.content.ContentResolver;
import android.database.Cursor;

import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.p2p.start.TransferStartHook;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.transfer.transmitter.p2p.OnP2PTaskListener;
import com.cyviren.compass.transfer.transmitter.p2p.P2PTaskInfo;

/**
 * 传输任务的基类
 */
abstract class AbstractDownloadTask extends TransferTask {

    AbstractDownloadTask(RFile file, String taskTag, long fileSize) {
        super(file, taskTag);
        taskType = 1;
        status = 100;
        transmitterType = "1";
        this.fileSize = fileSize;
    }

    /**
     * Applies none of the defaults set by the other constructor; taskType, status, transmitterType
     * and fileSize are left to the superclass constructor.
     */
    AbstractDownloadTask(Cursor cursor) {
        super(cursor);
    }

    @Override
    protected void onCancel() {
        status = 105;

        if (transmitter != null) {
            transmitter.stop();
            transmitter = null;
        }
    }

    @Override
    protected void onFailed(boolean restartable) {
        if (104 == status) {
            StatisticsLog.logEvent("filedownload_error_user_cancel");
        }
        if (transmitter != null) {
            transmitter.remove(restartable);
            transmitter = null;
        }
    }

    @Override
    protected void onStart(ContentResolver resolver, P2PTaskInfo p2PTaskInfo, OnP2PTaskListener listener) {
        TransferStartHook.onDownloadStart();
        status = 104;
        transmitter = createTransmitter(resolver, p2PTaskInfo, listener);
        transmitter.start();
    }
}
