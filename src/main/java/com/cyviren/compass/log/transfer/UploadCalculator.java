package com.cyviren.compass.log.transfer;

import android.util.Pair;

import com.cyviren.compass.transfer.task.TransferTask2;

public class UploadCalculator implements ITransferCalculable {

    private TransferTask2 primaryTask;
    private TransferTask2 secondaryTask;

    @Override
    public Pair<Integer, Long> getTransferStats() {
        int count = 0;
        long speed = 0;
        if (primaryTask != null) {
            count += primaryTask.getFileCount();
            speed += primaryTask.getInstantSpeed(TransferLogType.UPLOAD);
        }

        if (secondaryTask != null) {
            count += secondaryTask.getFileCount();
            speed += secondaryTask.getInstantSpeed(TransferLogType.UPLOAD);
        }

        return Pair.create(count, speed);
    }

    public void setPrimaryTask(TransferTask2 task) {
        primaryTask = task;
    }

}
