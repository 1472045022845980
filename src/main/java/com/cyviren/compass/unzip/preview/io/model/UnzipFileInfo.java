/*
 * Describes one entry in an archive listing: its name, a directory flag stored as an int, and its
 * size. It is mapped by Gson and is fully Parcelable, with its own CREATOR, so lists of it can be
 * rebuilt from a Parcel.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UnzipFileInfo implements Parcelable {

    private static final String TAG = "UnzipFileInfo";
    
    @SerializedName("file_name")
    public String fileName;

    /**
     * Directory flag as an int, not a boolean; with no SerializedName it maps from the JSON key
     * isdir by field name.
     */
    public int isdir;

    public long size;

    public UnzipFileInfo() {
    }

    @Override
    public String toString() {
        // Builds a JSON-like string with the same key names, e.g. {'file_name':a.txt, 'isdir':0,
        // 'size':12}; values are not quoted or escaped.
        return "{'file_name':" + this.fileName + ", 'isdir':" + 
                this.isdir + ", 'size':" + this.size + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fileName);
        parcel.writeInt(isdir);
        parcel.writeLong(size);
    }

    /**
     * Reads name, flag and size in the order writeToParcel writes them; the CREATOR below calls
     * this constructor.
     */
    public UnzipFileInfo(Parcel parcel) {
        fileName = parcel.readString();
        isdir = parcel.readInt();
        size = parcel.readLong();
    }

    public static final  Creator<UnzipFileInfo> CREATOR = new Creator<UnzipFileInfo>() {

        @Override
        public UnzipFileInfo createFromParcel(Parcel parcel) {
            return new UnzipFileInfo(parcel);
        }

        @Override
        public UnzipFileInfo[] newArray(int i) {
            return new UnzipFileInfo[i];
        }
    };

}
