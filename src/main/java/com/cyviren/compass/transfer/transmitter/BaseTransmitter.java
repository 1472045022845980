/*
 * Base for transmitters that track transfer progress. updateOffset adds each offset to a running
 * total and keeps the log current. It reports one download log once a positive speed is measured,
 * and forwards progress to the status callback, pausing when the callback returns zero or less.
 */
package com.cyviren.compass.transfer.transmitter;

import com.cyviren.compass.log.ILogGenerator;
import com.cyviren.compass.log.transfer.DownloadLog;
import com.cyviren.compass.log.transfer.DownloadLogGenerator;
import com.cyviren.compass.log.transfer.FileDownloadLogGenerator;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;

/**
 * 传输引擎基类
 */
public abstract class BaseTransmitter extends Transmitter {
    protected String extraInfo = null;

    protected ILogGenerator logGenerator;
    protected DownloadLog transferLogDb;

    /** The speed of the first large transfer, once measured. */
    protected long transferSpeed;

    public BaseTransmitter(int taskId, TransferConfig transmitConfig) {
        super(taskId, transmitConfig);
        // super.logGenerator and the logGenerator declared in this class are separate fields: the
        // file-log generator goes to the parent's field and the download-log generator goes to
        // this class's.
        super.logGenerator = new FileDownloadLogGenerator();
        logGenerator = new DownloadLogGenerator();
    }

    protected void updateOffset(long offsetSize, long currentSize) {
        this.completedSize += offsetSize;
        // A negative currentSize keeps the last known total. For example, 500 more bytes on top of
        // 1000 makes completedSize 1500.
        if (currentSize >= 0) {
            totalSize = currentSize;
        }
        if (transferLog != null) {
            transferLog.setEndTime(this.completedSize);
            transferLog.setLastBytes(currentSize);
            if (logGenerator != null && transferLogDb.markLargeTransfer(this.completedSize)) {
                // 速度有效时上报一次传输日志
                transferSpeed = transferLogDb.getSpeed();
                if (transferSpeed > 0) {
                    TransferLogReporter.report(logGenerator, transferLogDb);
                    // Setting the generator to null means the report is sent once; a speed of zero
                    // or less leaves it set, so a later call can still report.
                    logGenerator = null;
                }
            }
        }
        if (context != null && context.getStatusCallback() != null) {
            int result = context.getStatusCallback().onProgress(this.completedSize, currentSize);
            if (result <= 0) {
                pause();
            }
        }
        String logContent = "calculate mOffsetSize:" + this.completedSize;
    }

    @Override
    public void pause() {
        // Only notifies a callback that implements ITransferStatusCallback; nothing else happens
        // in this method.
        if (context.getStatusCallback() != null
                && context.getStatusCallback() instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) context.getStatusCallback()).onPause();
        }
    }

    protected boolean isNetworkErrorCode(int code) {
        return code == 101 || code == 102
                || code == 103;
    }
}
