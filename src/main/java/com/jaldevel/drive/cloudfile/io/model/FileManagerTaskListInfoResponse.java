/*
 * Gson fills this from JSON using the names in @SerializedName, and it can travel between
 * components as a Parcelable. The source and target metadata nest as FileMetaInfo parcelables
 * inside the same Parcel. error_code, fsid and path are carried together with the from and to
 * locations of each entry.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 复制/移动/重命名 文件的列表信息
 *
 */
public class FileManagerTaskListInfoResponse implements Parcelable {

    private static final String TAG = "FileManagerTaskListInfoResponse";

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<FileManagerTaskListInfoResponse> CREATOR = new Creator<FileManagerTaskListInfoResponse>() {
        @Override
        public FileManagerTaskListInfoResponse createFromParcel(Parcel source) {
            return new FileManagerTaskListInfoResponse(source);
        }

        @Override
        public FileManagerTaskListInfoResponse[] newArray(int size) {
            return new FileManagerTaskListInfoResponse[size];
        }
    };

    /**
     * 错误码
     */
    @SerializedName("error_code")
    public int error_code;

    /**
     * 原始地址
     */
    @SerializedName("from")
    public String from;

    /**
     * 目标地址
     */
    @SerializedName("to")
    public String to;

    @SerializedName("path")
    public String path;

    @SerializedName("fs_id")
    public long fsid;

    /**
     * 原始文件/文件夹信息
     */
    @SerializedName("from_meta")
    public FileMetaInfo from_meta;

    /**
     * 目标文件/文件夹信息
     */
    @SerializedName("to_meta")
    public FileMetaInfo to_meta;

    /**
     * Parcelable implementation.
     */
    public FileManagerTaskListInfoResponse(Parcel in) {
        // Read order must match writeToParcel: from, to, path, error_code, fsid, from_meta, to_meta.
        // Reordering either side alone shifts every later field.
        this.from = in.readString();
        this.to = in.readString();
        this.path = in.readString();
        this.error_code = in.readInt();
        this.fsid = in.readLong();
        // A null meta written by writeParcelable reads back as null, so from_meta or to_meta may
        // be absent after unparceling, and callers must check before using them.
        this.from_meta = in.readParcelable(FileMetaInfo.class.getClassLoader());
        this.to_meta = in.readParcelable(FileMetaInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not passed on; both nested FileMetaInfo objects are always written
     * with flags 0, and a null reference is written as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.path);
        dest.writeInt(this.error_code);
        dest.writeLong(this.fsid);
        dest.writeParcelable(this.from_meta, 0);
        dest.writeParcelable(this.to_meta, 0);
    }
}
