package com.jaldevel.drive.cloudfile.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The thumbnail links the server gives for a file: an icon and three sizes, url1 the smallest
 * and url3 the largest.
 */
public class Thumbs implements Parcelable {

    public static final Creator<Thumbs> CREATOR = new Creator<Thumbs>() {
        @Override
        public Thumbs createFromParcel(Parcel source) {
            return new Thumbs(source);
        }

        @Override
        public Thumbs[] newArray(int size) {
            return new Thumbs[size];
        }
    };

    @SerializedName("icon")
    public String icon;
    @SerializedName("url1")
    public String url1;
    @SerializedName("url2")
    public String url2;
    @SerializedName("url3")
    public String url3;

    public Thumbs() {
    }

    protected Thumbs(Parcel in) {
        icon = in.readString();
        url1 = in.readString();
        url2 = in.readString();
        url3 = in.readString();
    }

    /** The largest thumbnail there is: url3, else url2, else url1. */
    public String getLargeThumb() {
        if (url3 != null && !url3.isEmpty()) {
            return url3;
        }
        if (url2 != null && !url2.isEmpty()) {
            return url2;
        }
        return url1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(url1);
        dest.writeString(url2);
        dest.writeString(url3);
    }
}
