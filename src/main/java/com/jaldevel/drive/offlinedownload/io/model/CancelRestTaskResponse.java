/*
 * Carries a server reply whose JSON holds a task_id, which Gson fills into taskId. The class is
 * Parcelable so the reply can travel in a Parcel. Only taskId is written and read there, so
 * anything kept by BaseResponse is not part of the parcel.
 */
package com.jaldevel.drive.offlinedownload.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.offlinedownload.module.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 *
 * json:
 *      {"task_id" : "xxx"}
 * json描述
 *      "task_id" : 任务id
 */
public class CancelRestTaskResponse extends BaseResponse implements Parcelable {
    private static final String TAG = "CancelTaskRestResponse";
    @SerializedName("task_id")
    public String taskId;

    public CancelRestTaskResponse() {

    }

    /**
     * Rebuilds the reply from a Parcel by reading the single string that writeToParcel wrote.
     */
    public CancelRestTaskResponse(Parcel in) {
        taskId = in.readString();
    }

    @Override
    public String toString() {
        // Appends the parent's string form, so log output shows the inherited state next to the
        // task id.
        return "TAG:" + TAG + "," + super.toString() + "," + "task_id:" + taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework calls this factory to recreate instances, both one at a time and as
     * arrays.
     */
    public static final Creator<CancelRestTaskResponse> CREATOR = new Creator<CancelRestTaskResponse>() {
        @Override
        public CancelRestTaskResponse createFromParcel(Parcel source) {
            return new CancelRestTaskResponse(source);
        }

        @Override
        public CancelRestTaskResponse[] newArray(int size) {
            return new CancelRestTaskResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only taskId, so the Parcel constructor must read exactly one string.
        dest.writeString(taskId);
    }
}
