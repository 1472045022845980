/*
 * Gson model for one poll of an unzip copy task: status text, progress, error number, a nested
 * extra object and the interval the reply suggests for the next query. The nested extra is written
 * with writeParcelable and read back with that class's class loader.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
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

    /**
     * Field order must match writeToParcel: the status string, two ints, the nested parcelable,
     * then queryInterval last.
     */
    public UnzipCopyTaskResponse(Parcel parcel) {
        status = parcel.readString();
        progress = parcel.readInt();
        taskErrno = parcel.readInt();
        extra = parcel.readParcelable(UnzipCopyTaskExtraResponse.class.getClassLoader());
        queryInterval = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeInt(progress);
        parcel.writeInt(taskErrno);
        parcel.writeParcelable(extra, 0);
        parcel.writeInt(queryInterval);
    }
}
