/*
 * Describes one file inside a magnet link, its name and byte size, filled by Gson from "file_name"
 * and "size" and passed between components as a Parcelable.
 */
package com.cyviren.compass.offlinedownload.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MagnetFileInfo implements Parcelable {
    @SerializedName("file_name")
    public String fileName;

    @SerializedName("size")
    public long size;

    public static final Parcelable.Creator<MagnetFileInfo> CREATOR
            = new Parcelable.Creator<MagnetFileInfo>() {
        @Override
        public MagnetFileInfo createFromParcel(final Parcel source) {
            return new MagnetFileInfo(source);
        }

        @Override
        public MagnetFileInfo[] newArray(final int size) {
            return new MagnetFileInfo[size];
        }
    };

    /**
     * Reads the string before the long, the same order writeToParcel uses, so the two methods must
     * change together.
     */
    protected MagnetFileInfo(final Parcel in) {
        fileName = in.readString();
        size = in.readLong();
    }

    @Override
    public String toString() {
        return "[fileName:" + fileName + " ,size:" + size + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
