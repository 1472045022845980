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

    public BaseTransmitter(int taskId, TransferConfig transmitConfig) {
        super(taskId, transmitConfig);
        fileLogGenerator = new FileDownloadLogGenerator();
        logGenerator = new DownloadLogGenerator();
    }

    /**
     * offsetSize is an increment added to the running total: a total of 1000 plus 200 gives 1200.
     * currentSize replaces fileSize only when it is zero or more.
     */
    protected void updateOffset(long offsetSize, long currentSize) {
        this.offsetSize += offsetSize;
        if (currentSize >= 0) {
            fileSize = currentSize;
        }
        if (transferLog != null) {
            transferLog.setEndTime(this.offsetSize);
            transferLog.setLastBytes(currentSize);
            // The log is reported at most once, because logGenerator is nulled after the first
            // report with a positive speed. A zero speed leaves it in place for a later attempt.
            if (logGenerator != null && transferLogDb.markLargeTransfer(this.offsetSize)) {
                // 速度有效时上报一次传输日志
                transferSpeed = transferLogDb.getSpeed();
                if (transferSpeed > 0) {
                    TransferLogReporter.report(logGenerator, transferLogDb);
                    logGenerator = null;
                }
            }
        }
        if (transferConfig != null && transferConfig.getStatusCallback() != null) {
            int result = transferConfig.getStatusCallback().onProgress(this.offsetSize, currentSize);
            // A callback result of zero or below pauses the transfer.
            if (result <= 0) {
                pause();
            }
        }
        String logContent = "calculate mOffsetSize:" + this.offsetSize;
    }

    @Override
    public void pause() {
        if (transferConfig.getStatusCallback() != null
                && transferConfig.getStatusCallback() instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) transferConfig.getStatusCallback()).onPause();
        }
    }

    protected boolean isNetworkErrorCode(int code) {
        // Only these three codes count as network errors.
        return code == 101 || code == 102
                || code == 103;
    }
}
