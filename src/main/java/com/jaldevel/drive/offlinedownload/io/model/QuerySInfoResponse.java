/*
 * Holds a query reply made of one TorrentInfo object and an integer total. The object is parcelled
 * before the count, and the Parcel constructor reads them back in that same order.
 */
package com.jaldevel.drive.offlinedownload.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.offlinedownload.module.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class QuerySInfoResponse extends BaseResponse implements Parcelable {
    @SerializedName("torrent_info")
    public TorrentInfo torrentInfo;
    /**
     * Has no SerializedName, so Gson matches it to the JSON key total by its field name.
     */
    public int total;

    public QuerySInfoResponse() {}

    public QuerySInfoResponse(Parcel in) {
        // The class loader lets the Parcel find the TorrentInfo class, which it recorded by name,
        // when it rebuilds the nested object.
        torrentInfo = in.readParcelable(TorrentInfo.class.getClassLoader());
        total = in.readInt();
    }

    public static final Creator<QuerySInfoResponse> CREATOR = new Creator<QuerySInfoResponse>() {
        @Override
        public QuerySInfoResponse createFromParcel(Parcel in) {
            return new QuerySInfoResponse(in);
        }

        @Override
        public QuerySInfoResponse[] newArray(int size) {
            return new QuerySInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class as well as its content, which is why the
        // reading side needs that class loader.
        dest.writeParcelable(torrentInfo, 1);
        dest.writeInt(total);
    }
}
