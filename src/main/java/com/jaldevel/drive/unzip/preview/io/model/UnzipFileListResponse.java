/*
 * Reply for an archive file list holding the task id and its entries; it parcels the id first and
 * the list second.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnzipFileListResponse extends Response {
    private static final String TAG = "UnzipFileListResponse";

    @SerializedName("taskid")
    public String taskid;

    @SerializedName("list")
    public ArrayList<UnzipFileInfo> list;

    public UnzipFileListResponse(Parcel source) {
        taskid = source.readString();
        // Entries come back through UnzipFileInfo's class loader, matching writeList in
        // writeToParcel.
        list = source.readArrayList(UnzipFileInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskid);
        dest.writeList(list);
    }
}
