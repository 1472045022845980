/*
 * Holds one file entry from a magnet query, with a name and a byte size filled from JSON by Gson.
 * The entry can be parcelled, with the name written first and the size second.
 */
package com.jaldevel.drive.offlinedownload.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MagnetFileInfo implements Parcelable {
    @SerializedName("file_name")
    public String fileName;

    @SerializedName("size")
    public long size;

    /**
     * Reads in the same order writeToParcel writes, a string and then a long; swapping the two
     * would misread the stream.
     */
    protected MagnetFileInfo(Parcel in) {
        fileName = in.readString();
        size = in.readLong();
    }

    /**
     * Lets Parcel-based code, including Bundle list reads, recreate entries.
     */
    public static final Creator<MagnetFileInfo> CREATOR = new Creator<MagnetFileInfo>() {
        @Override
        public MagnetFileInfo createFromParcel(Parcel in) {
            return new MagnetFileInfo(in);
        }

        @Override
        public MagnetFileInfo[] newArray(int size) {
            return new MagnetFileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        // The size goes in as a full long, so values above the int range survive the round trip.
        dest.writeLong(size);
    }

    @Override
    public String toString() {
        return "[fileName:" + fileName + " ,size:" + size + "]";
    }
}
