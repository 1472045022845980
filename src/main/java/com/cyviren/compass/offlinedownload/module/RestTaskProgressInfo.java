/*
 * A progress snapshot of one task from the server's progress reply, filled by Gson.
 * OfflineTask.fromRestTaskProgressInfo turns it into a local task, converting the times from
 * seconds to milliseconds. It uses savePath, taskName, sourceUrl and fileList to derive the task's
 * name and path. The Parcelable methods copy the result, status, sizes, times, names and file list
 * in a fixed order.
 */
package com.cyviren.compass.offlinedownload.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestTaskProgressInfo implements Parcelable{
	
	private static final String TAG = "RestTaskProgressInfo";
	
	public int result;					//!< 错误码
	
	/**
	 * Compared against OfflineResourceEnum codes. OfflineTask rewrites TASK_EXISTS here to
	 * DOWNLOAD_CANCEL, changing this field.
	 */
	public int status;					//!< 任务状态
	
	@SerializedName("file_size")
	public long fileSize;				//!< 文件大小
	
	@SerializedName("finished_size")
	public long finishedSize;			//!< 完成大小
	
	/**
	 * Seconds, like startTime and finishTime; OfflineTask multiplies each of them by 1000.
	 */
	@SerializedName("create_time")
	public long createTime;				//!< 任务创建时间
	
	@SerializedName("start_time")
	public long startTime;				//!< 任务开始时间
	
	@SerializedName("finish_time")
	public long finishTime;				//!< 任务结束时间
	
	@SerializedName("task_name")
	public String taskName;				//!< 任务目录名
	
	/**
	 * A trailing separator here marks a folder task for OfflineTask.
	 */
	@SerializedName("save_path")
	public String savePath;				//!< 保存路径
	
	@SerializedName("source_url")
	public String sourceUrl;				//!< 源url

	public long fsid;					//!< 文件在文件系统中的唯一标识ID

	@SerializedName("file_list")
	public ArrayList<RestTaskFileListInfo> fileList;				//!< 文件列表
	
	public RestTaskProgressInfo() {}
	
	@Override
	public String toString() {
		return "TAG:" + TAG
				+ ", result:" + result
				+ ",status:" + status
				+ ",file_size:" + fileSize
				+ ",finished_size:" + finishedSize
				+ ",create_time:" + createTime
				+ ",start_time:" + startTime
				+ ",finish_time:" + finishTime
				+ ",taskName:" + taskName
				+ ",savePath:" + savePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor. fileList goes through writeList and is read
		// back with readArrayList.
		dest.writeInt(result);
		dest.writeInt(status);
		dest.writeLong(fileSize);
		dest.writeLong(finishedSize);
		dest.writeLong(createTime);
		dest.writeLong(startTime);
		dest.writeLong(finishTime);
		dest.writeString(taskName);
		dest.writeString(savePath);

		dest.writeList(fileList);
		
	}
	
	public static final Creator<RestTaskProgressInfo> CREATOR = new Creator<RestTaskProgressInfo>() {

		@Override
		public RestTaskProgressInfo createFromParcel(Parcel source) {
			return new RestTaskProgressInfo(source);
		}

		@Override
		public RestTaskProgressInfo[] newArray(int size) {
			return new RestTaskProgressInfo[size];
		}
		
	};
	
	public RestTaskProgressInfo(Parcel in) {
		result = in.readInt();
		status = in.readInt();
		fileSize = in.readLong();
		finishedSize = in.readLong();
		createTime = in.readLong();
		startTime = in.readLong();
		finishTime = in.readLong();
		taskName = in.readString();
		savePath = in.readString();
		// The class loader lets readArrayList recreate the RestTaskFileListInfo elements.
		fileList = in.readArrayList(RestTaskProgressInfo.class.getClassLoader());
	}
	
	

}
