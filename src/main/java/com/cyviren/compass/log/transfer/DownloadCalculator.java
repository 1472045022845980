/*
 * Sums the file count and instant download speed over up to two TransferTaskScheduler fields, for
 * a TransferLog to report through getCalculatedStats. A scheduler left null adds nothing, so with
 * neither set the result is (0, 0).
 */
package com.cyviren.compass.log.transfer;

import android.util.Pair;

import com.cyviren.compass.transfer.task.TransferTaskScheduler;

public class DownloadCalculator implements ITransferCalculable {

    private TransferTaskScheduler primaryTask;
    private TransferTaskScheduler secondaryTask;

    @Override
    public Pair<Integer, Long> getTransferStats() {
        int count = 0;
        long speed = 0;
        if (primaryTask != null) {
            count += primaryTask.getFileCount();
            // Each scheduler is asked for its DOWNLOAD speed, and the values are added, not
            // averaged.
            speed += primaryTask.getInstantSpeed(TransferLogType.DOWNLOAD);
        }

        if (secondaryTask != null) {
            count += secondaryTask.getFileCount();
            speed += secondaryTask.getInstantSpeed(TransferLogType.DOWNLOAD);
        }

        return Pair.create(count, speed);
    }

    public void setPrimaryTask(TransferTaskScheduler task) {
        primaryTask = task;
    }

    public void setSecondaryTask(TransferTaskScheduler task) {
        secondaryTask = task;
    }
}
