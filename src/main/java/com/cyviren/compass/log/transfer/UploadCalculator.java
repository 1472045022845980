/*
 * Sums the file count and instant upload speed over its scheduler fields, for an upload log to
 * report. A null scheduler adds nothing, so with none set the stats are (0, 0).
 */
package com.cyviren.compass.log.transfer;

import android.util.Pair;

import com.cyviren.compass.transfer.task.TransferTaskScheduler;

public class UploadCalculator implements ITransferCalculable {

    private TransferTaskScheduler primaryTask;
    private TransferTaskScheduler secondaryTask;

    @Override
    public Pair<Integer, Long> getTransferStats() {
        int count = 0;
        long speed = 0;
        if (primaryTask != null) {
            count += primaryTask.getFileCount();
            // Each scheduler is asked for its UPLOAD speed, and counts and speeds are added across
            // schedulers.
            speed += primaryTask.getInstantSpeed(TransferLogType.UPLOAD);
        }

        if (secondaryTask != null) {
            count += secondaryTask.getFileCount();
            speed += secondaryTask.getInstantSpeed(TransferLogType.UPLOAD);
        }

        return Pair.create(count, speed);
    }

    public void setPrimaryTask(TransferTaskScheduler task) {
        primaryTask = task;
    }

}
