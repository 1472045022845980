/*
 * Gson model for one poll of an unzip list task. It has the same shape as the copy-task reply, but
 * its nested extra is an UnzipListTaskExtraResponse. The Parcel constructor and writeToParcel use
 * the same field order.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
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

    public UnzipListTaskResponse(Parcel parcel) {
        status = parcel.readString();
        progress = parcel.readInt();
        taskErrno = parcel.readInt();
        // The nested extra is read with its own class loader; a null extra written by
        // writeParcelable reads back as null.
        extra = parcel.readParcelable(UnzipListTaskExtraResponse.class.getClassLoader());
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
