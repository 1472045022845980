/*
 * Polling reply for a copy task: status text, progress, task error number, nested extra details
 * and the server's suggested query interval. It parcels these five values in that fixed order.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

public class UnzipCopyTaskResponse extends Response {
    private static final String TAG = "UnzipCopyTaskResponse";
    @SerializedName("status")
    public String status;

    @SerializedName("progress")
    public int progress;

    @SerializedName("task_errno")
    public int taskErrno;

    @SerializedName("extra")
    public UnzipCopyTaskExtraResponse extra;

    @SerializedName("query_interval")
    public int queryInterval;

    public UnzipCopyTaskResponse(Parcel source) {
        status = source.readString();
        progress = source.readInt();
        taskErrno = source.readInt();
        // extra travels as a nested Parcelable and may be null; this read must stay in the same
        // slot as the writeParcelable call in writeToParcel.
        extra = source.readParcelable(UnzipCopyTaskExtraResponse.class.getClassLoader());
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
