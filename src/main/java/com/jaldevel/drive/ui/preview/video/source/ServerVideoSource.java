/*
 * Describes a video played from its server path with no local copy. It carries server path, size,
 * title and a from type, set either by the plain constructor or by the Parcel constructor, and
 * writeToParcel writes the same four values back in the same order. Offline info is always
 * reported as null, and DLNA is the only operation offered.
 */
package com.jaldevel.drive.ui.preview.video.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.jaldevel.drive.preview.video.model.VideoInfo2;

public class ServerVideoSource extends NormalVideoSource {

    private static final String TAG = "TransmitVideoSource";

    /**
     * Origin code given by the caller, parcelled with the other fields and handed back unchanged
     * by getFromType.
     */
    private int mFromType;

    public static final Parcelable.Creator<ServerVideoSource> CREATOR
            = new Parcelable.Creator<ServerVideoSource>() {
        public ServerVideoSource createFromParcel(Parcel in) {
            return new ServerVideoSource(in);
        }

        public ServerVideoSource[] newArray(int size) {
            return new ServerVideoSource[size];
        }
    };

    public ServerVideoSource(String mServerPath, long mSize, String mTitle, int fromType) {
        this.mServerPath = mServerPath;
        this.mSize = mSize;
        this.mTitle = mTitle;
        this.mFromType= fromType;
    }

    /**
     * Reads path, size, title and from type in the same order writeToParcel writes them. Changing
     * the order on one side breaks the other.
     */
    public ServerVideoSource(Parcel in) {
        mServerPath = in.readString();
        mSize = in.readLong();
        mTitle = in.readString();
        mFromType = in.readInt();
    }

    @Override
    public void getOfflineVideoInfo(Context ctx, IVideoAsynTaskFinishCallbacker finishCallbacker) {
        // Completes the callback synchronously with null, so the caller's finish handler runs
        // before this method returns and receives no offline info.
        finishCallbacker.onFinish(null);
    }


    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(VideoInfo2 videoInfo) {
        return new IVideoOperation.VideoOperationType[] { IVideoOperation.VideoOperationType.DLNA };
    }

    @Override
    public String toString() {
        return "[TransmitVideoSource] mFsId:" + mFsId + ",mServerPath :" + mServerPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must stay path, size, title, from type to match the Parcel constructor.
        dest.writeString(mServerPath);
        dest.writeLong(mSize);
        dest.writeString(mTitle);
        dest.writeInt(mFromType);
    }

    @Override
    public int getType() {
        // Type code 7 is what identifies a server source to callers of getType.
        return 7;
    }

    @Override
    public int getFromType() {
        return mFromType;
    }
}
