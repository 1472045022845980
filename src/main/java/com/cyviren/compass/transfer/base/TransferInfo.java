package com.cyviren.compass.transfer.base;

/**
 * What an interceptor learns of one upload that the queue accepted: its task id, its upload type,
 * the type of its file and how many files its request holds.
 */
public class TransferInfo {

    private final long taskId;

    private final int uploadType;

    private final int fileType;

    private final int fileCount;

    public TransferInfo(long taskId, int uploadType, int fileType, int fileCount) {
        this.taskId = taskId;
        this.uploadType = uploadType;
        this.fileType = fileType;
        this.fileCount = fileCount;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getUploadType() {
        return uploadType;
    }

    public int fileType() {
        return fileType;
    }

    public int fileCount() {
        return fileCount;
    }
}
