package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The state of an asynchronous file-manager task (move, copy, delete, restore...) as the task
 * query returns it: "pending"/"running" while it works, then "success" or "failed", with the
 * progress in percent, the task's own errno and the per-file results.
 */
public class FileManagerTaskResponse extends Response {

    public static final Creator<FileManagerTaskResponse> CREATOR = new Creator<FileManagerTaskResponse>() {
        @Override
        public FileManagerTaskResponse createFromParcel(Parcel source) {
            return new FileManagerTaskResponse(source);
        }

        @Override
        public FileManagerTaskResponse[] newArray(int size) {
            return new FileManagerTaskResponse[size];
        }
    };

    @SerializedName("status")
    public String status;

    @SerializedName("progress")
    public int progress;

    @SerializedName("task_errno")
    public int taskErrno;

    @SerializedName("list")
    public ArrayList<FileManagerTaskListInfoResponse> list;

    public FileManagerTaskResponse() {
    }

    protected FileManagerTaskResponse(Parcel in) {
        super(in);
        status = in.readString();
        progress = in.readInt();
        taskErrno = in.readInt();
        list = in.createTypedArrayList(FileManagerTaskListInfoResponse.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(status);
        dest.writeInt(progress);
        dest.writeInt(taskErrno);
        dest.writeTypedList(list);
    }
}
