/*
 * One entry of a task's file list as the server sends it, mapped by Gson from file_name and
 * file_size. It is Parcelable so it can travel inside RestTaskInfo and RestTaskProgressInfo.
 */
package com.cyviren.compass.offlinedownload.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RestTaskFileListInfo implements Parcelable{
	
	private static final String TAG = "RestTaskFileListInfo";
	
	@SerializedName("file_name")
	public String fileName;					//!< 文件名称
	
	/**
	 * Kept as a String, so this code copies it as text and never parses it as a number.
	 */
	@SerializedName("file_size")
	public String fileSize;					//!< 文件大小
	
	public RestTaskFileListInfo() {}

	@Override
	public String toString() {
		return "TAG:" + TAG
				+ ", fileName:" + fileName
				+ ",fileSize:" + fileSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order, fileName then fileSize, must match the Parcel constructor.
		dest.writeString(fileName);
		dest.writeString(fileSize);
	}
	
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
	
	public RestTaskFileListInfo(Parcel in) {
		fileName = in.readString();
		fileSize = in.readString();
	}

}
