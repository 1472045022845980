/*
 * Carries the server's reply to a task cancellation, adding the task id to the base REST response,
 * and passes it between components as a Parcelable. Gson fills taskId from the "task_id" key.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads fields in the order
 * writeToParcel wrote them.
 */
package com.cyviren.compass.offlinedownload.io.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.offlinedownload.module.RestBaseResponse;

public class CancelRestTaskResponse extends RestBaseResponse implements Parcelable {

    private static final String TAG = "CancelTaskRestResponse";
    @SerializedName("task_id")
    public String taskId;

    public static final Parcelable.Creator<CancelRestTaskResponse> CREATOR
            = new Parcelable.Creator<CancelRestTaskResponse>() {
        @Override
        public CancelRestTaskResponse createFromParcel(final Parcel source) {
            return new CancelRestTaskResponse(source);
        }

        @Override
        public CancelRestTaskResponse[] newArray(final int size) {
            return new CancelRestTaskResponse[size];
        }
    };

    public CancelRestTaskResponse() {

    }


    @Override
    public String toString() {
        return "TAG:" + TAG + "," + super.toString() + ",task_id:" + taskId;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only taskId is written, so fields inherited from RestBaseResponse are not carried
        // through a parcel round trip.
        dest.writeString(this.taskId);
    }

    public CancelRestTaskResponse(Parcel in) {
        this.taskId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
