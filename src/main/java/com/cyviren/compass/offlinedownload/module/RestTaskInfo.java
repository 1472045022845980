/*
 * Describes one offline download task from the server's task list, filled by Gson. It can also be
 * built through the obtain factories, which each fix the source type code, because the no-argument
 * constructor is private. isBT decides how OfflineTask derives the path, name and category of a
 * task. The Parcelable methods copy every instance field in one fixed order.
 */
package com.cyviren.compass.offlinedownload.module;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RestTaskInfo implements Parcelable{
	
	/**
	 * The Bundle key for the file list, equal to the simple class name RestTaskFileListInfo.
	 */
	private static final String FILE_LIST = RestTaskFileListInfo.class.getSimpleName();

	private static final String TAG = "RestTaskInfo";
	
	@SerializedName("task_id")
	public String taskId;					//!< 任务id
	
	@SerializedName("task_name")
	public String taskName;					//!< 任务名，BT任务时，是文件夹名称
	
	/**
	 * OfflineTask keeps a task only when this is 0.
	 */
	public int result;					//!< 错误码
	
	@SerializedName("save_path")
	public String savePath;					//!< 保存的路径
	
	@SerializedName("source_url")
	public String sourceUrl;				//!< 源url
	
	@SerializedName("source_path")
	public String sourcePath;				//!< 源文件路径
	
	public int type;					//!< sourceURL对应的类型: 0 http, 1 ftp, 2 BT, 3 emule, 4 magnet
	
	@SerializedName("rate_limit")
	public int rateLimit;					//!< 限速
	
	public long timeout;				//!< 超时时间
	
	public String callback;				//!< 回调的url
	
	/**
	 * Defaults to TASK_INVALID (-1) until the server or a parcel supplies a value; OfflineTask
	 * copies it as is.
	 */
	public int status = OfflineResourceEnum.TASK_INVALID.valueOf();
	
	@SerializedName("create_time")
	public long createTime;				//!< 任务创建时间 时间戳
	
	@SerializedName("selected_idx")
	public String selectedIdx;			//!< 选中的编号
	
	@SerializedName("task_from")
	public int taskFrom;				//!< 任务来源
	
	/**
	 * OfflineTask stores this as the string fileId.
	 */
	public long fsid;					//!< 文件在文件系统中的唯一标识ID

    /**
     * 文件大小
     */
	@SerializedName("file_size")
	public long fileSize;
    /**
     * 文件 SHA1
     */
    @SerializedName("file_sha1")
    public String sha1;

	@SerializedName("od_type")
	public int odType;							// 任务类型，2 为 BT 任务
	@SerializedName("file_list")
	public ArrayList<RestTaskFileListInfo> fileList;	// 文件列表
	@SerializedName("file_name")
	public String fileName;							// 主文件名
	@SerializedName("http_type")
	public int mimeType;						// mimetype类型

	@SerializedName("origin_url")
	public String originUrl;
	
	private RestTaskInfo() {}
	
	/**
	 * Each obtain factory sets only type and leaves status at TASK_INVALID. obtainBTRestTaskInfo
	 * is the only factory whose result makes isBT return true.
	 */
	public static RestTaskInfo obtainFtpRestTaskInfo() {
		RestTaskInfo restTaskInfo = new RestTaskInfo();
		restTaskInfo.type = 1;
		return restTaskInfo;
	}
	
	public static RestTaskInfo obtainHttpRestTaskInfo() {
		RestTaskInfo restTaskInfo = new RestTaskInfo();
		restTaskInfo.type = 0;
		return restTaskInfo;
	}
	
	public static RestTaskInfo obtainBTRestTaskInfo() {
		RestTaskInfo restTaskInfo = new RestTaskInfo();
		restTaskInfo.type = 2;
		return restTaskInfo;
	}
	
	public static RestTaskInfo obtainEmuleRestTaskInfo() {
		RestTaskInfo restTaskInfo = new RestTaskInfo();
		restTaskInfo.type = 3;
		return restTaskInfo;
	}
	
	public static RestTaskInfo obtainMagnetRestTaskInfo() {
		RestTaskInfo restTaskInfo = new RestTaskInfo();
		restTaskInfo.type = 4;
		return restTaskInfo;
	}
	
	/**
	 * True when either odType or type equals 2, so a task flagged BT by only one of the two codes
	 * still counts. For example, odType 0 with type 2 returns true.
	 */
	public boolean isBT() {
		if (2 == odType || 2 == type) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "TAG:" + TAG
				+ ", task_id:" + taskId
				+ ",task_name:" + taskName
				+ ",result:" + result
				+ ",save_path:" + savePath
				+ ",source_url:" + sourceUrl
				+ ",source_path:" + sourcePath
				+ ",type:" + type
				+ ",rate_limit:" + rateLimit
				+ ",timeout:" + timeout
				+ ",callback:" + callback
				+ ",status:" + status
				+ ",create_time:" + createTime
				+ ",taskFrom:" + taskFrom
				+ ",sha1:" + sha1;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * This write order is the read order in RestTaskInfo(Parcel). Adding or moving a field needs
	 * the same change in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(taskName);
		dest.writeInt(result);
		dest.writeString(savePath);
		dest.writeString(sourceUrl);
		dest.writeString(sourcePath);
		dest.writeInt(type);
		dest.writeInt(rateLimit);
		dest.writeLong(timeout);
		dest.writeString(callback);
		dest.writeInt(status);
		dest.writeLong(createTime);
		dest.writeString(selectedIdx);
		dest.writeInt(taskFrom);
		dest.writeLong(fsid);
        dest.writeString(sha1);

		dest.writeInt(odType);

		// fileList travels as a Serializable inside a Bundle under FILE_LIST, not as a Parcelable
		// list.
		Bundle bundle = new Bundle();
		bundle.putSerializable(FILE_LIST, fileList);
		dest.writeBundle(bundle);

		dest.writeString(fileName);
		dest.writeInt(mimeType);
		dest.writeLong(fileSize);
		dest.writeString(originUrl);

	}
	
	public static final Creator<RestTaskInfo> CREATOR = new Creator<RestTaskInfo>() {

		@Override
		public RestTaskInfo createFromParcel(Parcel source) {
			return new RestTaskInfo(source);
		}

		@Override
		public RestTaskInfo[] newArray(int size) {
			return new RestTaskInfo[size];
		}
		
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. The unchecked cast expects
	 * the ArrayList stored under FILE_LIST.
	 */
	@SuppressWarnings("unchecked")
	public RestTaskInfo(Parcel in) {
		taskId = in.readString();
		taskName = in.readString();
		result = in.readInt();
		savePath = in.readString();
		sourceUrl = in.readString();
		sourcePath = in.readString();
		type = in.readInt();
		rateLimit = in.readInt();
		timeout = in.readLong();
		callback = in.readString();
		status = in.readInt();
		createTime = in.readLong();
		selectedIdx = in.readString();
		taskFrom = in.readInt();
		fsid = in.readLong();
        sha1 = in.readString();

		odType = in.readInt();
		Bundle bundle = in.readBundle();
		fileList = (ArrayList<RestTaskFileListInfo>) bundle.getSerializable(FILE_LIST);

		fileName = in.readString();
		mimeType = in.readInt();
		fileSize = in.readLong();
		originUrl = in.readString();
	}
	
}
