/*
 * Holds the size, modification time and directory flag of one node and writes them to a Parcel as
 * long, long, int in that order. The Parcel constructor reads them back in the same order, and any
 * change to one side must be made to the other.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 复制/移动/重命名 文件时的源文件/文件夹节点信息
 */
public class FileMetaInfo implements Parcelable {
    private static final String TAG = "FileMetaInfo";
    public static final Creator<FileMetaInfo> CREATOR = new Creator<FileMetaInfo>() {
        @Override
        public FileMetaInfo createFromParcel(Parcel source) {
            return new FileMetaInfo(source);
        }

        @Override
        public FileMetaInfo[] newArray(int size) {
            return new FileMetaInfo[size];
        }
    };

    public long size;
    public long mtime;
    public int isdir;

    public FileMetaInfo(Parcel in) {
        this.size = in.readLong();
        this.mtime = in.readLong();
        this.isdir = in.readInt();
    }

    @Override
    public String toString() {
        // Builds single-quoted, JSON-like text for logs; for example, size 10, mtime 5 and isdir 0
        // print as {'size':10, 'mtime':5, 'isdir':0}.
        return "{'size':" + size +
                ", 'mtime':" + mtime +
                ", 'isdir':" + isdir + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.size);
        dest.writeLong(this.mtime);
        dest.writeInt(this.isdir);
    }
}
