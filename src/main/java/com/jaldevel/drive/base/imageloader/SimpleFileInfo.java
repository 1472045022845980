package com.jaldevel.drive.base.imageloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file as the image loader and the preload jobs know it: its path and its content md5.
 */
public class SimpleFileInfo implements Parcelable {

    public String mPath;

    public String mMd5;

    public SimpleFileInfo(String path, String md5) {
        mPath = path;
        mMd5 = md5;
    }

    protected SimpleFileInfo(Parcel in) {
        mPath = in.readString();
        mMd5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mMd5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleFileInfo> CREATOR = new Creator<SimpleFileInfo>() {
        @Override
        public SimpleFileInfo createFromParcel(Parcel in) {
            return new SimpleFileInfo(in);
        }

        @Override
        public SimpleFileInfo[] newArray(int size) {
            return new SimpleFileInfo[size];
        }
    };

    @Override
    public String toString() {
        return "SimpleFileInfo{path=" + mPath + ", md5=" + mMd5 + "}";
    }
}
