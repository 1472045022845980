/*
 * Holds the number of subdirectories, the number of files and the total size counted for one path.
 * Gson fills the fields from dirnum, filenum, path and size, and the class moves between
 * components as a Parcelable. Instances are rebuilt from a Parcel through CREATOR.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 获取目录信息
 */
public class GetDirectorySizeTaskListInfoResponse implements Parcelable {

    private static final String TAG = "FileManagerTaskListInfoResponse";

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<GetDirectorySizeTaskListInfoResponse> CREATOR = new Creator<GetDirectorySizeTaskListInfoResponse>() {
        @Override
        public GetDirectorySizeTaskListInfoResponse createFromParcel(Parcel source) {
            return new GetDirectorySizeTaskListInfoResponse(source);
        }

        @Override
        public GetDirectorySizeTaskListInfoResponse[] newArray(int size) {
            return new GetDirectorySizeTaskListInfoResponse[size];
        }
    };

    /**
     * 文件夹数量
     */
    @SerializedName("dirnum")
    public int dirNum;

    /**
     * 文件数量
     */
    @SerializedName("filenum")
    public int fileNum;

    /**
     * 路径
     */
    @SerializedName("path")
    public String path;

    /**
     * 大小
     */
    @SerializedName("size")
    public long size;

    /**
     * Parcelable implementation.
     */
    public GetDirectorySizeTaskListInfoResponse(Parcel in) {
        // The read order int, int, String, long must mirror writeToParcel; changing only one side
        // shifts every later field, so for example size would be read from the wrong bytes.
        this.dirNum = in.readInt();
        this.fileNum = in.readInt();
        this.path = in.readString();
        this.size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes in exactly the order the Parcel constructor reads: dirNum, fileNum, path, size.
        dest.writeInt(this.dirNum);
        dest.writeInt(this.fileNum);
        dest.writeString(this.path);
        dest.writeLong(this.size);
    }
}
