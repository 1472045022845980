package com.cyviren.compass.albumbackup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local photo or video that is waiting for backup: its path, its last-modified time in
 * milliseconds and, when the query reads it, its size in bytes. Parcelable because
 * LocalDiffResult carries a list of them.
 */
public class MediaFile implements Parcelable {
    private final String localPath;
    private final long lmtime;
    private long fileSize;

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel source) {
            MediaFile file = new MediaFile(source.readString(), source.readLong());
            file.fileSize = source.readLong();
            return file;
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public MediaFile(String localPath) {
        this(localPath, 0);
    }

    public MediaFile(String localPath, long lmtime) {
        this.localPath = localPath;
        this.lmtime = lmtime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getLmtime() {
        return lmtime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeLong(lmtime);
        dest.writeLong(fileSize);
    }
}
