/*
 * Holds the result of a magnet query, with a total and a list of MagnetFileInfo entries mapped
 * from JSON. When parcelled, total is written as an int and the list goes inside a Bundle under a
 * private key. The constructor unpacks the same layout in the same order.
 */
package com.jaldevel.drive.offlinedownload.io.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.offlinedownload.module.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QueryMagnetInfoResponse extends BaseResponse implements Parcelable {

    @SerializedName("total")
    public int total;

    @SerializedName("magnet_info")
    public ArrayList<MagnetFileInfo> magnetInfos;

    /**
     * Key for the nested Bundle; writing and reading use this same constant, so the list is found
     * again.
     */
    private static final String MAGNET_INFO_LIST = "MAGNET_INFO_LIST";

    protected QueryMagnetInfoResponse(Parcel in) {
        total = in.readInt();
        // The class loader lets the Bundle unmarshal MagnetFileInfo items when it reads the list.
        Bundle bundle = in.readBundle(MagnetFileInfo.class.getClassLoader());
        magnetInfos = bundle.getParcelableArrayList(MAGNET_INFO_LIST);
    }

    public static final Creator<QueryMagnetInfoResponse> CREATOR = new Creator<QueryMagnetInfoResponse>() {
        @Override
        public QueryMagnetInfoResponse createFromParcel(Parcel in) {
            return new QueryMagnetInfoResponse(in);
        }

        @Override
        public QueryMagnetInfoResponse[] newArray(int size) {
            return new QueryMagnetInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: total first, then the Bundle, matching the reads in the constructor.
        dest.writeInt(total);
        Bundle bundle = new Bundle();
        // The list is wrapped in a Bundle rather than written directly, so the read side gets it
        // back through getParcelableArrayList by key.
        bundle.putParcelableArrayList(MAGNET_INFO_LIST, magnetInfos);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        return "[total:" + total + " ,magnetInfos:" + magnetInfos + "]";
    }
}
