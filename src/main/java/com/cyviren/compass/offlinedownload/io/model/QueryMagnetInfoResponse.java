/*
 * Holds the result of a magnet query: a total count and the list of MagnetFileInfo entries, filled
 * by Gson from "total" and "magnet_info". For parceling, the list is wrapped in a Bundle under the
 * MAGNET_INFO_LIST key and written after the count. The Parcel constructor reads the count and
 * then the Bundle, in that order.
 */
package com.cyviren.compass.offlinedownload.io.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.offlinedownload.module.RestBaseResponse;

import java.util.ArrayList;

public class QueryMagnetInfoResponse extends RestBaseResponse implements Parcelable {
    /**
     * Bundle key shared by writeToParcel and the Parcel constructor; if the two used different
     * strings, the list would come back null.
     */
    private static final String MAGNET_INFO_LIST = "MAGNET_INFO_LIST";
    @SerializedName("total")
    public int total;

    @SerializedName("magnet_info")
    public ArrayList<MagnetFileInfo> magnetInfos;


    public static final Parcelable.Creator<QueryMagnetInfoResponse> CREATOR
            = new Parcelable.Creator<QueryMagnetInfoResponse>() {
        @Override
        public QueryMagnetInfoResponse createFromParcel(final Parcel source) {
            return new QueryMagnetInfoResponse(source);
        }

        @Override
        public QueryMagnetInfoResponse[] newArray(final int size) {
            return new QueryMagnetInfoResponse[size];
        }
    };

    protected QueryMagnetInfoResponse(final Parcel in) {
        total = in.readInt();
        // The MagnetFileInfo class loader lets the Bundle rebuild its MagnetFileInfo entries when
        // it is read back.
        Bundle data = in.readBundle(MagnetFileInfo.class.getClassLoader());
        magnetInfos = data.getParcelableArrayList(MAGNET_INFO_LIST);
    }

    @Override
    public String toString() {
        return "[total:" + total + " ,magnetInfos:" + magnetInfos + "]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(total);
        Bundle data = new Bundle();
        data.putParcelableArrayList(MAGNET_INFO_LIST, magnetInfos);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
