/*
 * Describes a video downloaded through the transfer list, holding both its server path and the
 * local path it was saved to. Each constructor converts the local path to an RFile. The Parcel
 * form keeps server path, local path and size in that order; the fsId given to the four-argument
 * constructor is not written, so it is lost after a round trip. No player operations are offered.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.preview.video.model.VideoInfo2;

/**
 * 传输列表的下载之后的播放源
 */

public class TransmitVideoSource extends NormalVideoSource {

    private static final String TAG = "TransmitVideoSource";

    public static final Parcelable.Creator<TransmitVideoSource> CREATOR
            = new Parcelable.Creator<TransmitVideoSource>() {
        public TransmitVideoSource createFromParcel(Parcel in) {
            return new TransmitVideoSource(in);
        }

        public TransmitVideoSource[] newArray(int size) {
            return new TransmitVideoSource[size];
        }
    };

    public TransmitVideoSource(String path, String rlocal, long size, String fsId) {
        mServerPath = path;
        mOfflineOriginalPath = rlocal;
        mOfflineOriginalLocalFile = FileHashUtils.toRFile(mOfflineOriginalPath);
        mSize = size;
        mFsId = fsId;
    }

    /**
     * Reads in the same order writeToParcel writes: server path, local path, then size.
     */
    public TransmitVideoSource(Parcel in) {
        mServerPath = in.readString();
        mOfflineOriginalPath = in.readString();
        mOfflineOriginalLocalFile = FileHashUtils.toRFile(mOfflineOriginalPath);
        mSize = in.readLong();
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {
        // Returns an empty array rather than null, so the result has length zero instead of
        // needing a null check.
        return new IVideoOperation.VideoOperationType[0];
    }

    @Override
    public String toString() {
        return "[TransmitVideoSource] mOfflineOriginalPath:" + mOfflineOriginalPath
                + ",mServerPath :" + mServerPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mServerPath);
        dest.writeString(mOfflineOriginalPath);
        dest.writeLong(mSize);
    }

    @Override
    public int getType() {
        // Type code 8 marks a source from the transfer list.
        return 8;
    }
}
