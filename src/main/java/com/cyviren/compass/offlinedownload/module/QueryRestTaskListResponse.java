/*
 * Holds the server's task-list reply: a map from task id to RestTaskInfo, which Gson fills from
 * the task_info object. The class is Parcelable so the reply can cross processes.
 * OfflineTask.fromRestTaskListResponse turns the map into local tasks.
 */
package com.cyviren.compass.offlinedownload.module;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class QueryRestTaskListResponse extends RestBaseResponse implements Parcelable{
	
	private static final String REST_TASK_LIST = "rest_task_list";

	private static final String TAG = "QueryTaskRestInfoResponse";
	
	@SerializedName("task_info")
	public HashMap<String,RestTaskInfo> restTaskList;			//!< 任务列表
	
	public QueryRestTaskListResponse() {}
	
	@Override
	public String toString() {
		return super.toString() + " restTaskList.size() " + (restTaskList == null ? 0 : restTaskList.size());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the map is parcelled, wrapped as a Serializable in a Bundle under REST_TASK_LIST;
		// the Parcel constructor reads the same key back.
		Bundle bundle = new Bundle();
		bundle.putSerializable(REST_TASK_LIST, restTaskList);
		dest.writeBundle(bundle);
	}
	
	public static final Creator<QueryRestTaskListResponse> CREATOR = new Creator<QueryRestTaskListResponse>() {

		@Override
		public QueryRestTaskListResponse createFromParcel(Parcel source) {
			return new QueryRestTaskListResponse(source);
		}

		@Override
		public QueryRestTaskListResponse[] newArray(int size) {
			return new QueryRestTaskListResponse[size];
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public QueryRestTaskListResponse(Parcel in) {
		// The unchecked cast relies on writeToParcel having stored a HashMap under this key.
		Bundle bundle = in.readBundle();
		restTaskList = (HashMap<String, RestTaskInfo>) bundle.getSerializable(REST_TASK_LIST);
	}

}
