/*
 * Carries one casting target and video between activities as an Android Parcelable. Callers fill
 * it through the setters after the no-argument constructor. writeToParcel flattens the six
 * strings, and CREATOR rebuilds an instance through the Parcel constructor, which reads them back
 * in the same order.
 */
package com.cyviren.compass.preview.video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投屏过程中 在activity之间传输的model
 */
public class DlnaFileModel implements Parcelable {
    private String deviceId; //设备id
    private String uuid; //移动dlna id
    private String serverPath; //media/video/fff.mp4
    private String downlinkUrl;
    private String videoMimeType;
    private String videoName;

    public DlnaFileModel() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDownlinkUrl() {
        return downlinkUrl;
    }

    public String getServerPath() {
        return serverPath;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideoMimeType() {
        return videoMimeType;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDownlinkUrl(String downlinkUrl) {
        this.downlinkUrl = downlinkUrl;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoMimeType(String videoMimeType) {
        this.videoMimeType = videoMimeType;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors travel in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, with videoName before videoMimeType unlike the field order, must
        // match the reads in the Parcel constructor exactly; reordering either side would silently
        // swap values on arrival.
        dest.writeString(this.deviceId);
        dest.writeString(this.uuid);
        dest.writeString(this.serverPath);
        dest.writeString(this.downlinkUrl);
        dest.writeString(this.videoName);
        dest.writeString(this.videoMimeType);
    }

    public DlnaFileModel(Parcel in) {
        // Reads strings by position; null fields survive because Parcel.writeString and readString
        // carry null.
        this.deviceId = in.readString();
        this.uuid = in.readString();
        this.serverPath = in.readString();
        this.downlinkUrl = in.readString();
        this.videoName = in.readString();
        this.videoMimeType = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unmarshalling, so it must stay
     * public, static and named this way.
     */
    public static final Parcelable.Creator<DlnaFileModel> CREATOR =
        new Parcelable.Creator<DlnaFileModel>() {
            @Override
            public DlnaFileModel createFromParcel(Parcel source) {
                return new DlnaFileModel(source);
            }

            @Override
            public DlnaFileModel[] newArray(int size) {
                return new DlnaFileModel[size];
            }
        };
}
