/*
 * Gson model for an archive listing reply: a task id plus the list of UnzipFileInfo entries, both
 * written to a Parcel in a fixed order.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class UnzipFileListResponse extends Response {
    private static final String TAG = "UnzipFileListResponse";
    @SerializedName("taskid")
    public String taskid;
    
    @SerializedName("list")
    public ArrayList<UnzipFileInfo> list;

    public UnzipFileListResponse(Parcel parcel) {
        taskid = parcel.readString();
        // Uses UnzipFileInfo's class loader so that class's CREATOR can rebuild each element
        // written by writeList.
        list = parcel.readArrayList(UnzipFileInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(taskid);
        parcel.writeList(list);
    }
}
