/*
 * Represents a video stored on the server, built from its path, size, title and an origin code
 * that getFromType returns unchanged. It offers only DLNA, and reports null offline info at once.
 * Parceling round-trips exactly those four values.
 */
package com.cyviren.compass.ui.preview.video.source;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyviren.compass.preview.video.controller.IVideoAsynTaskFinishCallbacker;
import com.cyviren.compass.preview.video.model.FinalVideoPlayInfo;

/**
 * 服务器视频文件,非本地视频,也非分享视频
 */
public class ServerVideoSource extends NormalVideoSource {

    public static final Parcelable.Creator<ServerVideoSource> CREATOR = new Parcelable.Creator<ServerVideoSource>() {
        public ServerVideoSource createFromParcel(Parcel in) {
            return new ServerVideoSource(in);
        }

        public ServerVideoSource[] newArray(int size) {
            return new ServerVideoSource[size];
        }
    };

    private static final String TAG = "TransmitVideoSource";
    /**
     * Stored as given, returned by getFromType and carried through the parcel as an int.
     */
    private int mFromType;

    /**
     * mFsId is not set here, so it keeps its inherited default.
     */
    public ServerVideoSource(String serverPath, long size, String title, int fromType) {
        mServerPath = serverPath;
        mSize = size;
        mTitle = title;
        mFromType = fromType;
    }

    /**
     * Read order must match writeToParcel: server path, size (long), title, from type (int).
     */
    public ServerVideoSource(Parcel in) {
        mServerPath = in.readString();
        mSize = in.readLong();
        mTitle = in.readString();
        mFromType = in.readInt();
    }

    @Override
    public int getType() {
        // Fixed type code for this source class.
        return 7;
    }

    @Override
    public IVideoOperation.VideoOperationType[] getVideoOperationTypes(
            FinalVideoPlayInfo playInfo) {
        // Only DLNA is offered, whatever playInfo holds.
        return new IVideoOperation.VideoOperationType[]{
                IVideoOperation.VideoOperationType.DLNA
        };
    }

    @Override
    public void getOfflineVideoInfo(Context context, IVideoAsynTaskFinishCallbacker callbacker) {
        // No request is made; callbacker is called without a null check, so it must not be null.
        callbacker.onGetOfflineVideoInfoFinish(null);
    }

    @Override
    public int getFromType() {
        return mFromType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints fsId and server path, and fsId is left unset by this class's constructors.
        sb.append("[").append("TransmitVideoSource").append("] ").append("mFsId:")
                .append(mFsId).append(",mServerPath :")
                .append(mServerPath);
        return sb.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * mFsId and the other inherited fields are not written, so only these four survive a round
     * trip.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mServerPath);
        out.writeLong(mSize);
        out.writeString(mTitle);
        out.writeInt(mFromType);
    }

}
