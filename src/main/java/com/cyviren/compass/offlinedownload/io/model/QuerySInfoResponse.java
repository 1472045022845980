/*
 * Wraps a TorrentInfo, parsed by Gson from "torrent_info", together with a total count, and
 * parcels both. writeToParcel writes the TorrentInfo and then the int, and the Parcel constructor
 * reads them back in that order.
 */
package com.cyviren.compass.offlinedownload.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.offlinedownload.module.RestBaseResponse;

public class QuerySInfoResponse extends RestBaseResponse implements Parcelable {
    @SerializedName("torrent_info")
    public TorrentInfo torrentInfo;
    public int total;

    public QuerySInfoResponse() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.torrentInfo, 1);
        dest.writeInt(this.total);
    }

    public QuerySInfoResponse(Parcel in) {
        // TorrentInfo's class loader is passed so the nested Parcelable can be created on read.
        this.torrentInfo = in.readParcelable(TorrentInfo.class.getClassLoader());
        this.total = in.readInt();
    }

    public static final Parcelable.Creator<QuerySInfoResponse> CREATOR
            = new Parcelable.Creator<QuerySInfoResponse>() {
        @Override
        public QuerySInfoResponse createFromParcel(final Parcel source) {
            return new QuerySInfoResponse(source);
        }

        @Override
        public QuerySInfoResponse[] newArray(final int size) {
            return new QuerySInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
