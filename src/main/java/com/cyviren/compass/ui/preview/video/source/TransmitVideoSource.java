/*
 * A video source for a file that has both a remote server path and an offline local copy; it fills
 * the NormalVideoSource fields with the server path, the local path, a local file derived from
 * that path, the size and the fs id. It can travel through a Parcel. writeToParcel writes the
 * server path, the offline path and the size, in that order, and the Parcel constructor reads them
 * back in the same order.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;

public class TransmitVideoSource extends NormalVideoSource {
    private static final String TAG = "TransmitVideoSource";

    public static final Parcelable.Creator<TransmitVideoSource> CREATOR = new Parcelable.Creator<TransmitVideoSource>() {

        @Override
        public TransmitVideoSource createFromParcel(Parcel source) {
            return new TransmitVideoSource(source);
        }

        @Override
        public TransmitVideoSource[] newArray(int size) {
            return new TransmitVideoSource[size];
        }

    };

    public TransmitVideoSource(Parcel source) {
        this.mServerPath = source.readString();
        this.mOfflineOriginalPath = source.readString();
        // The local file is never parcelled. It is rebuilt from the restored path, so the reads
        // above must stay in the same order as writeToParcel.
        this.mOfflineOriginalLocalFile = RFileFactoryKt.toRFile(this.mOfflineOriginalPath);
        this.mSize = source.readLong();
    }

    /**
     * 构建一个VideoSource对象。<br>
     *
     * @param serverPath
     *            远程视频的文件路径
     * @param offlineLocalPath
     *            离线下载文件路径
     * @param mFsId
     *            本地文件对应的id
     */
    public TransmitVideoSource(String serverPath, String offlineLocalPath, long fileSize, String mFsId) {
        super();
        this.mServerPath = serverPath;
        this.mOfflineOriginalPath = offlineLocalPath;
        this.mOfflineOriginalLocalFile = RFileFactoryKt.toRFile(offlineLocalPath);
        this.mSize = fileSize;
        this.mFsId = mFsId;
    }

    @Override
    public String toString() {
        return "[TransmitVideoSource] mOfflineOriginalPath:" + mOfflineOriginalPath + ",mServerPath :" + mServerPath;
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
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(FinalVideoPlayInfo playInfo) {
        // A zero-length array, so callers receive no operation types for this source.
        return new IVideoOperation.VideoOperationType[0];
    }

    @Override
    public int getType() {
        return 8;
    }

}
