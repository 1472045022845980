/*
 * Gson model for one entry that failed during an unzip copy, holding its sub path, directory flag,
 * error code and message. It is parcelled in the order subPath, isDir, errorCode, errorMsg.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
public class UnzipTaskFailFileBean extends Response {
    private static final String TAG = "UnzipTaskFailFileBean";
    
    @SerializedName("subpath")
    public String subPath;
    
    @SerializedName("isdir")
    public int isDir;

    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("error_msg")
    public String errorMsg;

    /**
     * Must read the fields in the same order that writeToParcel writes them.
     */
    public UnzipTaskFailFileBean(Parcel parcel) {
        subPath = parcel.readString();
        isDir = parcel.readInt();
        errorCode = parcel.readInt();
        errorMsg = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(subPath);
        parcel.writeInt(isDir);
        parcel.writeInt(errorCode);
        parcel.writeString(errorMsg);
    }

}
