/*
 * Parcelable payload of a list task result, holding a total count and the entries. Gson fills it
 * from JSON, or it is rebuilt from a Parcel, where total is read and written first and the list
 * second.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnzipListTaskExtraResponse extends Response {
    private static final String TAG = "UnzipTaskExtraResponse";

    @SerializedName("total")
    public int total;

    @SerializedName("list")
    public ArrayList<UnzipFileInfo> list;

    public UnzipListTaskExtraResponse(Parcel source) {
        total = source.readInt();
        // The UnzipFileInfo class loader lets readArrayList rebuild each entry through that
        // class's CREATOR.
        list = source.readArrayList(UnzipFileInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeList(list);
    }

}
