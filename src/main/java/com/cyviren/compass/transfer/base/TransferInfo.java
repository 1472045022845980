package com.cyviren.compass.transfer.base;

/**
 * What an interceptor learns of one upload that the queue accepted: its task id and the upload
 * type of its request.
 */
public class TransferInfo {

    private final long taskId;

    private final int uploadType;

    public TransferInfo(long taskId, int uploadType) {
        this.taskId = taskId;
        this.uploadType = uploadType;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getUploadType() {
        return uploadType;
    }
}
