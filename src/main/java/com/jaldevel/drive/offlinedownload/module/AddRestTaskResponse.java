/*
 * Holds the server's reply to adding an offline download task, filled by Gson from the task_id and
 * rapid_download keys, and lets it travel as a Parcelable. Parceling is symmetric: writeToParcel
 * emits taskId, requestId and rapidDownload, and the Parcel constructor reads them back in exactly
 * that order.
 */
package com.jaldevel.drive.offlinedownload.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 添加下载任务的返回结果
 */
public class AddRestTaskResponse extends BaseResponse implements Parcelable {
    private static final String TAG = "AddTaskRestResponse";

    /**
     * 新增下载 task 返回的 ID
     */
    @SerializedName("task_id")
    public String taskId;

    /**
     * 是否秒传
     */
    @SerializedName("rapid_download")
    public int rapidDownload;

    public AddRestTaskResponse() {
    }

    /**
     * 利用源构建成一个对象
     */
    public AddRestTaskResponse(Parcel source) {
        // Reads must mirror writeToParcel field for field; moving any read or write would misalign
        // every value after it.
        taskId = source.readString();
        requestId = source.readLong();
        rapidDownload = source.readInt();
    }

    public static final Creator<AddRestTaskResponse> CREATOR = new Creator<AddRestTaskResponse>() {
        @Override
        public AddRestTaskResponse createFromParcel(Parcel source) {
            return new AddRestTaskResponse(source);
        }

        @Override
        public AddRestTaskResponse[] newArray(int size) {
            return new AddRestTaskResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Of the state inherited from BaseResponse only requestId is written, so other inherited
        // fields do not pass through the parcel.
        dest.writeString(taskId);
        dest.writeLong(requestId);
        dest.writeInt(rapidDownload);
    }

    @Override
    public String toString() {
        return "TAG:" + TAG
                + "," + super.toString()
                + ",task_id:" + taskId
                + ",rapid_download:" + rapidDownload;
    }
}
