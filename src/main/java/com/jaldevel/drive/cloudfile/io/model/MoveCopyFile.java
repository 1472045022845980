package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One source of a move or copy request: its cloud path, the name it gets at the destination,
 * what to do when that name is taken there (ondup, may be null), and whether it is a directory.
 */
public class MoveCopyFile implements Parcelable {

    public static final Creator<MoveCopyFile> CREATOR = new Creator<MoveCopyFile>() {
        @Override
        public MoveCopyFile createFromParcel(Parcel source) {
            return new MoveCopyFile(source);
        }

        @Override
        public MoveCopyFile[] newArray(int size) {
            return new MoveCopyFile[size];
        }
    };

    public String path;
    public String name;
    public String ondup;
    public boolean isDir;

    public MoveCopyFile(String path, String name, String ondup, boolean isDir) {
        this.path = path;
        this.name = name;
        this.ondup = ondup;
        this.isDir = isDir;
    }

    protected MoveCopyFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        ondup = in.readString();
        isDir = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(ondup);
        dest.writeByte((byte) (isDir ? 1 : 0));
    }
}
