package com.cyviren.compass.log.transfer;

import android.util.Pair;

import com.cyviren.compass.transfer.task.TransferTask2;

public class DownloadCalculator implements ITransferCalculable {

    private TransferTask2 primaryTask;
    private TransferTask2 secondaryTask;

    @Override
    public Pair<Integer, Long> getTransferStats() {
        // With no tasks set this yields (0, 0).
        int count = 0;
        long speed = 0;
        // Null tasks are skipped. File counts and download speeds of both tasks are summed.
        if (primaryTask != null) {
            count += primaryTask.getFileCount();
            speed += primaryTask.getInstantSpeed(TransferLogType.DOWNLOAD);
        }

        if (secondaryTask != null) {
            count += secondaryTask.getFileCount();
            speed += secondaryTask.getInstantSpeed(TransferLogType.DOWNLOAD);
        }

        return Pair.create(count, speed);
    }

    public void setPrimaryTask(TransferTask2 task) {
        primaryTask = task;
    }

    public void setSecondaryTask(TransferTask2 task) {
        secondaryTask = task;
    }
}
