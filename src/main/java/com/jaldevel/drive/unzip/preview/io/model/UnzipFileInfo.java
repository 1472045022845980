/*
 * One entry of an archive listing, made of a name, a directory flag and a size. Gson maps it from
 * JSON, and it moves between components as a Parcelable whose CREATOR rebuilds it in the same
 * field order used by writeToParcel.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 压缩文件的信息
 */
public class UnzipFileInfo implements Parcelable {
    private static final String TAG = "UnzipFileInfo";

    @SerializedName("file_name")
    public String fileName;

    public int isdir;

    public long size;

    /**
     * No-argument constructor for building entries without a Parcel.
     */
    public UnzipFileInfo() {
    }

    public UnzipFileInfo(Parcel source) {
        fileName = source.readString();
        isdir = source.readInt();
        size = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(isdir);
        dest.writeLong(size);
    }

    /**
     * CREATOR is declared as a raw Parcelable.Creator; createFromParcel and newArray delegate to
     * typed helpers, so Parcel readers still get UnzipFileInfo objects and arrays.
     */
    public static final Parcelable.Creator<UnzipFileInfo> CREATOR =
            new Parcelable.Creator() {
                public UnzipFileInfo readInfo(Parcel in) {
                    return new UnzipFileInfo(in);
                }

                @Override
                public UnzipFileInfo createFromParcel(Parcel source) {
                    return readInfo(source);
                }

                public UnzipFileInfo[] newInfoArray(int size) {
                    return new UnzipFileInfo[size];
                }

                @Override
                public Object[] newArray(int size) {
                    return newInfoArray(size);
                }
            };

    @Override
    public String toString() {
        return "{'file_name':" + fileName +
                ", 'isdir':" + isdir +
                ", 'size'" + ":" + size + "}";
    }

}
