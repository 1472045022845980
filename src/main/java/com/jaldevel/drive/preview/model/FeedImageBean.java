/*
 * Parcelable bean carrying the identifiers of a feed image: feed, file, share, user, album, a key,
 * and a source code. CREATOR rebuilds an instance through the Parcel constructor, which calls
 * readFromParce. writeToParcel and readFromParce must handle the same nine fields in the same
 * order; a field added to one needs the matching call at the same place in the other.
 */
package com.jaldevel.drive.preview.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedImageBean implements android.os.Parcelable {
    public final static String TAG = "FeedImageBean";
    /**
     * These empty-string defaults hold for the constructors below; an instance read from a Parcel
     * gets whatever readString returns.
     */
    public String mFeedId = "";
    public String mFsId = "";
    public String mShareId = "";
    public String mUk = "";
    public String mUsername = "";
    /**
     * No default, so these stay null unless a constructor or readFromParce sets them.
     */
    public String mAlbumId;
    public String mSecKey;

    public int mIsAlbum = 0;
    /**
     * 来源
     */
    public int mFrom = FeedImageBean.FROM_DEFAULT;
    /**
     * Values for mFrom; instances start as FROM_DEFAULT unless a Parcel supplies another value.
     */
    public static final int FROM_DEFAULT = 100;
    public static final int FROM_CHAIN = 101;

    public static final Parcelable.Creator<FeedImageBean> CREATOR =
            new Parcelable.Creator<FeedImageBean>() {
                @Override
                public FeedImageBean createFromParcel(final Parcel in) {
                    return new FeedImageBean(in);
                }

                @Override
                public FeedImageBean[] newArray(final int size) {
                    return new FeedImageBean[size];
                }
            };

    /**
     * Field initializers run first, then readFromParce overwrites all nine fields.
     */
    public FeedImageBean(final Parcel in) {
        readFromParce(in);
    }

    /**
     * mFeedId and mFsId keep their empty-string defaults in this form.
     */
    public FeedImageBean(String shareid, String uk, String username,
                         String albumId) {
        this.mShareId = shareid;
        this.mUk = uk;
        this.mUsername = username;
        this.mAlbumId = albumId;
    }

    public FeedImageBean(String feedid, String shareid, String uk,
                         String username, String fsid, String albumId) {
        this.mFeedId = feedid;
        this.mShareId = shareid;
        this.mUk = uk;
        this.mUsername = username;
        this.mFsId = fsid;
        this.mAlbumId = albumId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Strings and ints are interleaved; readFromParce must read them in this exact order.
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

    /**
     * Mirrors writeToParcel call for call; reading out of order would shift every later value into
     * the wrong field.
     */
    public void readFromParce(final Parcel in) {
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
}
