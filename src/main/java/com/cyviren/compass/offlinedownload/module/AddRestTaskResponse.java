/*
 * Carries the server's reply to adding an offline download task. Gson fills it from JSON, and it
 * can cross processes as a Parcelable. OfflineTask.fromAddRestTaskResponse reads it to build the
 * first local record of the task.
 */
package com.cyviren.compass.offlinedownload.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AddRestTaskResponse extends RestBaseResponse implements Parcelable{
	
	private static final String TAG = "AddTaskRestResponse";
	
	@SerializedName("task_id")
	public String taskId;				//!< task_id
	
	@SerializedName("rapid_download")
	public int rapidDownload;			//!< 0,非秒传; 1,秒传
	
	public AddRestTaskResponse() {}
	
	@Override
	public String toString() {
		return "TAG:" + TAG + "," + super.toString()
				+ ",task_id:" + taskId
				+ ",rapid_download:" + rapidDownload;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order taskId, requestId, rapidDownload must match the read order in the Parcel
		// constructor.
		dest.writeString(taskId);
		dest.writeLong(requestId);
		dest.writeInt(rapidDownload);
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
	
	/**
	 * Fields that writeToParcel does not write, such as the inherited error code and message, keep
	 * their Java defaults here.
	 */
	public AddRestTaskResponse(Parcel in) {
		taskId = in.readString();
		requestId = in.readLong();
		rapidDownload = in.readInt();
	}

}
