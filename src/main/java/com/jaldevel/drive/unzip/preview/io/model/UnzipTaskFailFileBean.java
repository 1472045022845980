/*
 * One file that failed in a copy task, with its sub path, directory flag, error code and message.
 * Gson fills it from JSON, or it is rebuilt from a Parcel.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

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
     * Reads two strings and two ints in the same interleaved order that writeToParcel writes them,
     * so both methods must change together.
     */
    public UnzipTaskFailFileBean(Parcel source) {
        subPath = source.readString();
        isDir = source.readInt();
        errorCode = source.readInt();
        errorMsg = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subPath);
        dest.writeInt(isDir);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
    }


}
