/*
 * Describes one file inside a task's file_list, with its name and size. fileSize is a String, so
 * sizes are not parsed into numbers here. The class is Parcelable so lists of it can be written
 * with writeList and read with readArrayList, and Serializable so whole lists can sit in a Bundle
 * as one Serializable value. The parcel holds fileName then fileSize.
 */
package com.jaldevel.drive.offlinedownload.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务中的文件信息，对应着 {@link RestTaskInfo} 中的 file_list 字段
 *        例如 ： "file_list":[
 *                                        {
 *                                              "file_name":"1.jpg",
 *                                              "file_size":"1",
 *                                        },
 *                                        {
 *                                              "file_name":"2.jpg",
 *                                              "file_size":"2",
 *                                        }
 *                                  ],
 */
public class RestTaskFileListInfo implements Parcelable, Serializable {
    private static final String TAG = "RestTaskFileListInfo";

    /**
     * 文件名
     */
    @SerializedName("file_name")
    public String fileName;

    /**
     * 文件大小
     */
    @SerializedName("file_size")
    public String fileSize;

    public RestTaskFileListInfo() {
    }

    /**
     * 利用源构建成一个对象
     */
    public RestTaskFileListInfo(Parcel source) {
        // Order must match writeToParcel, name first and size second; swapping either side would
        // put the size into fileName.
        fileName = source.readString();
        fileSize = source.readString();
    }

    /**
     * Parcel looks up this CREATOR when rebuilding list elements, for example through
     * readArrayList in RestTaskProgressInfo.
     */
    public static final Creator<RestTaskFileListInfo> CREATOR = new Creator<RestTaskFileListInfo>() {
        @Override
        public RestTaskFileListInfo createFromParcel(Parcel source) {
            return new RestTaskFileListInfo(source);
        }

        @Override
        public RestTaskFileListInfo[] newArray(int size) {
            return new RestTaskFileListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileSize);
    }

    @Override
    public String toString() {
        // Both values are printed as stored, so a missing size shows as null.
        return "TAG:" + TAG
                + ", " + "fileName:" + fileName
                + "," + "fileSize:" + fileSize;
    }

}
