/*
 * Holds nine public, mutable fields for one feed image: string ids, a user name, an album flag and
 * id, a key and an origin code. It moves them across Android Parcel boundaries. Each constructor
 * fills only some fields and leaves the rest at their defaults, while the Parcel path restores all
 * nine.
 */
package com.cyviren.compass.preview.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedImageBean implements Parcelable {
    public static final String TAG = "FeedImageBean";

    public static final int FROM_DEFAULT = 100;
    public static final int FROM_CHAIN = 101;
    public String mFeedId = "";
    public String mFsId = "";
    public String mShareId = "";
    public String mUk = "";
    public String mSecKey;
    public String mUsername = "";
    public int mIsAlbum = 0;
    public String mAlbumId;
    /**
     * Starts as FROM_DEFAULT and neither constructor changes it, so FROM_CHAIN can come only from
     * direct assignment or from parcel reading.
     */
    public int mFrom = FROM_DEFAULT;


    /**
     * Leaves mFeedId and mFsId as empty strings, mSecKey null and mIsAlbum 0.
     */
    public FeedImageBean(String shareId, String uk, String username, String albumId) {
        mShareId = shareId;
        mUk = uk;
        mUsername = username;
        this.mAlbumId = albumId;
    }

    public FeedImageBean(String feedId, String shareId, String uk, String username, String fsId, String albumId) {
        mFeedId = feedId;
        mShareId = shareId;
        mUk = uk;
        mUsername = username;
        mFsId = fsId;
        this.mAlbumId = albumId;
    }

    public FeedImageBean(Parcel in) {
        readFromParce(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, an int, two strings, an int.
     * Reordering one side alone shifts every later field onto the wrong member.
     */
    public void readFromParce(Parcel in) {
        mFeedId = in.readString();
        mFsId = in.readString();
        mShareId = in.readString();
        mUk = in.readString();
        mUsername = in.readString();
        mIsAlbum = in.readInt();
        mAlbumId = in.readString();
        mSecKey = in.readString();
        mFrom = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFeedId);
        dest.writeString(mFsId);
        dest.writeString(mShareId);
        dest.writeString(mUk);
        dest.writeString(mUsername);
        dest.writeInt(mIsAlbum);
        dest.writeString(mAlbumId);
        dest.writeString(mSecKey);
        dest.writeInt(mFrom);
    }

    public static final Creator<FeedImageBean> CREATOR = new Creator<FeedImageBean>() {
        @Override
        public FeedImageBean createFromParcel(Parcel in) {
            return new FeedImageBean(in);
        }

        @Override
        public FeedImageBean[] newArray(int size) {
            return new FeedImageBean[size];
        }
    };
}
