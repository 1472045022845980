/*
 * Extra details of a copy task: target path, two success counts and the failed entries. Gson fills
 * it from JSON, or it is rebuilt from a Parcel in a fixed field order.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import android.os.Parcel;

import com.jaldevel.drive.network.base.Response;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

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
     * Fields are read in exactly the order writeToParcel writes them; changing only one of the two
     * orders misaligns every later value.
     */
    public UnzipCopyTaskExtraResponse(Parcel source) {
        toPath = source.readString();
        successNum = source.readInt();
        successFileNum = source.readInt();
        // Failed entries are rebuilt with UnzipTaskFailFileBean's class loader, matching writeList
        // below.
        failList = source.readArrayList(UnzipTaskFailFileBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toPath);
        dest.writeInt(successNum);
        dest.writeInt(successFileNum);
        dest.writeList(failList);
    }
}
