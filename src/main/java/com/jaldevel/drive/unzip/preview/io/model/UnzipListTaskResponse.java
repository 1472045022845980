/*
 * Polling reply for a list task, shaped like the copy task reply but with list details in extra.
 * The parcel order is fixed: status, progress, errno, extra, then interval.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

public class UnzipListTaskResponse extends Response {
    private static final String TAG = "UnzipTaskResponse";
    @SerializedName("status")
    public String status;

    @SerializedName("progress")
    public int progress;

    @SerializedName("task_errno")
    public int taskErrno;

    @SerializedName("extra")
    public UnzipListTaskExtraResponse extra;

    @SerializedName("query_interval")
    public int queryInterval;


    public UnzipListTaskResponse(Parcel source) {
        status = source.readString();
        progress = source.readInt();
        taskErrno = source.readInt();
        // The nested extra uses UnzipListTaskExtraResponse's loader, and it comes back null if
        // null was written.
        extra = source.readParcelable(UnzipListTaskExtraResponse.class.getClassLoader());
        queryInterval = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(progress);
        dest.writeInt(taskErrno);
        dest.writeParcelable(extra, 0);
        dest.writeInt(queryInterval);
    }


}
