package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The progress or result of a file-manager task, broadcast with
 * "com.jaldevel.drive.ACTION_FILE_MANAGER_PROGRESS" under "extra_file_manager_result". It copies
 * the task state (status, progress, task errno) out of the task response, when there is one.
 */
public class FileManagerBroadcastBean implements Parcelable {

    public static final Creator<FileManagerBroadcastBean> CREATOR = new Creator<FileManagerBroadcastBean>() {
        @Override
        public FileManagerBroadcastBean createFromParcel(Parcel source) {
            return new FileManagerBroadcastBean(source);
        }

        @Override
        public FileManagerBroadcastBean[] newArray(int size) {
            return new FileManagerBroadcastBean[size];
        }
    };

    /** The task id of the server task. */
    public long taskId;
    public int taskType;
    /** "success", "failed", or the running state; null without a response. */
    public String taskStatus;
    public int progress;
    /** The task's own errno. */
    public int taskError;
    public int failedCount;
    public int totalFailedCount;
    /** The outcome code the job reports (for instance 1 failed, 4 error). */
    public int failedType;
    /** The destination directory, when the task has one. */
    public String destDir;
    /** Whether the destination list should be reloaded. */
    public boolean callList;

    public FileManagerBroadcastBean(long taskId, int taskType, FileManagerTaskResponse response,
                                    int failedCount, int totalFailedCount, int failedType,
                                    String destDir, boolean callList) {
        this.taskId = taskId;
        this.taskType = taskType;
        if (response != null) {
            this.taskStatus = response.status;
            this.progress = response.progress;
            this.taskError = response.taskErrno;
        }
        this.failedCount = failedCount;
        this.totalFailedCount = totalFailedCount;
        this.failedType = failedType;
        this.destDir = destDir;
        this.callList = callList;
    }

    protected FileManagerBroadcastBean(Parcel in) {
        taskId = in.readLong();
        taskType = in.readInt();
        taskStatus = in.readString();
        progress = in.readInt();
        taskError = in.readInt();
        failedCount = in.readInt();
        totalFailedCount = in.readInt();
        failedType = in.readInt();
        destDir = in.readString();
        callList = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeInt(taskType);
        dest.writeString(taskStatus);
        dest.writeInt(progress);
        dest.writeInt(taskError);
        dest.writeInt(failedCount);
        dest.writeInt(totalFailedCount);
        dest.writeInt(failedType);
        dest.writeString(destDir);
        dest.writeByte((byte) (callList ? 1 : 0));
    }
}
