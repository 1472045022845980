/*
 * Holds the extra details of an unzip copy task reply: the target path, two success counters and a
 * list of entries that failed. Gson fills it from JSON using the serialized names. The Parcel
 * constructor and writeToParcel handle the fields in the same order, so the object can be rebuilt
 * from a Parcel.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class UnzipCopyTaskExtraResponse extends Response {
    private static final String TAG = "UnzipCopyTaskExtraResponse";

    @SerializedName("topath")
    public String toPath;

    @SerializedName("success_num")
    public int successNum;

    @SerializedName("success_file_num")
    public int successFileNum;
    
    @SerializedName("fail_list")
    public ArrayList<UnzipTaskFailFileBean> failList;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    public UnzipCopyTaskExtraResponse(Parcel parcel) {
        toPath = parcel.readString();
        successNum = parcel.readInt();
        successFileNum = parcel.readInt();
        failList = parcel.readArrayList(UnzipTaskFailFileBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(toPath);
        parcel.writeInt(successNum);
        parcel.writeInt(successFileNum);
        parcel.writeList(failList);
    }
}
