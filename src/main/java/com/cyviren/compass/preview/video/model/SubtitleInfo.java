/*
 * Describes one subtitle track that Gson fills from JSON through the @SerializedName keys and that
 * moves between components as a Parcelable. writeToParcel and the Parcel constructor carry nine
 * fields in one fixed order, while size and md5 are not written, so after a parcel round trip they
 * come back as 0 and null.
 */
package com.cyviren.compass.preview.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 视频字幕信息
 */
public class SubtitleInfo implements Parcelable {
    private static final String TAG = "SubtitleInfo";

    @SerializedName("id")
    public String id;
    public long fsid;

    @SerializedName("name")
    public String name;
    public long size;

    @SerializedName("format")
    public String format;

    @SerializedName("title")
    public String title;

    @SerializedName("adjust")
    public int adjust;

    public String md5;

    @SerializedName("file_path")
    public String filePath;

    @SerializedName("callback")
    public String callback;

    @SerializedName("display_name")
    public String display_name;

    public SubtitleInfo() {
    }

    /**
     * Omits fsid, size and md5, and subclasses without their own toString print only these fields.
     */
    public String toString() {
        return " subtitle[ id:" + this.id + " name:" +
            this.name + " format:" + this.format + " title:" +
            this.title + " adjust:" + this.adjust + " filePath:" +
            this.filePath + " callback:" + this.callback +
            " display_name:" + this.display_name + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence string, long, three strings, int, three strings must mirror the reads in
        // SubtitleInfo(Parcel); one mismatch misreads every later value.
        dest.writeString(this.id);
        dest.writeLong(this.fsid);
        dest.writeString(this.name);
        dest.writeString(this.format);
        dest.writeString(this.title);
        dest.writeInt(this.adjust);
        dest.writeString(this.filePath);
        dest.writeString(this.callback);
        dest.writeString(this.display_name);
    }

    public SubtitleInfo(Parcel in) {
        this.id = in.readString();
        this.fsid = in.readLong();
        this.name = in.readString();
        this.format = in.readString();
        this.title = in.readString();
        this.adjust = in.readInt();
        this.filePath = in.readString();
        this.callback = in.readString();
        this.display_name = in.readString();
    }

    public static final Creator<SubtitleInfo> CREATOR =
        new Creator<SubtitleInfo>() {
            @Override
            public SubtitleInfo createFromParcel(Parcel source) {
                return new SubtitleInfo(source);
            }

            @Override
            public SubtitleInfo[] newArray(int size) {
                return new SubtitleInfo[size];
            }
        };
}
