/*
 * Holds the server's progress reply: a map from task id to RestTaskProgressInfo, filled by Gson
 * from task_info and parcelled the same way as the task-list reply.
 * OfflineTask.fromRestTaskProgressResponse turns the map into local tasks. The class also compares
 * the server's completed tasks with the local task database to count newly finished ones.
 */
package com.cyviren.compass.offlinedownload.module;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.offlinedownload.resource.OfflineResourceDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QueryRestTaskProgressResponse extends RestBaseResponse implements Parcelable{
	
	private static final String REST_TASK_PROGRESS_LIST = "rest_task_progress_list";

	private static final String TAG = "QueryTaskRestInfoResponse";
	
	@SerializedName("task_info")
	public HashMap<String, RestTaskProgressInfo> restTaskProgressList;			//!< 任务列表
	
	public QueryRestTaskProgressResponse() {
		
	}
	
	/**
	 * 统计服务端已完成但本地数据库中尚未标记为完成的任务数
	 */
	public int getFinishTaskSize(){
		int result = 0;
		if (null == restTaskProgressList || 0 == restTaskProgressList.size()) {
			return result;
		}
		
		Set<Map.Entry<String,RestTaskProgressInfo>> ss = restTaskProgressList.entrySet();
		for (Map.Entry<String,RestTaskProgressInfo> entry : ss) {
			final RestTaskProgressInfo taskProgress = entry.getValue();
			String info="RESULT="+taskProgress+" status="+taskProgress.status;
			OfflineResourceDao dao = new OfflineResourceDao(Account.INSTANCE.getSecretKey());
			// Only tasks the server reports as DOWNLOAD_COMPLETE are looked up. Each lookup costs
			// one database query by task id, through a DAO built with the account's secret key.
			if (taskProgress.status == OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()) {
				Cursor cursor = dao.queryTask(BaseApplication.getInstance(), entry.getKey());
				// A task with no local row, whether the cursor is null or empty, is not counted.
				if (null == cursor) {
					continue;
				}
				if (!cursor.moveToFirst()) {
					cursor.close();
					continue;
				}
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				// A local row whose status is anything but complete counts once. For example,
				// server complete with local DOWNLOADING (1) adds 1.
				if (status != OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()) {
					result++;
				}
				cursor.close();
			}
		}
		return result;
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		// The map is stored as a Serializable in a Bundle under REST_TASK_PROGRESS_LIST and read
		// back by the Parcel constructor.
		bundle.putSerializable(REST_TASK_PROGRESS_LIST, restTaskProgressList);
		dest.writeBundle(bundle);
	}
	
	public static final Creator<QueryRestTaskProgressResponse> CREATOR = new Creator<QueryRestTaskProgressResponse>() {

		@Override
		public QueryRestTaskProgressResponse createFromParcel(Parcel source) {
			return new QueryRestTaskProgressResponse(source);
		}

		@Override
		public QueryRestTaskProgressResponse[] newArray(int size) {
			return new QueryRestTaskProgressResponse[size];
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	public QueryRestTaskProgressResponse(Parcel in) {
		Bundle bundle = in.readBundle();
		restTaskProgressList = (HashMap<String, RestTaskProgressInfo>) bundle
				.getSerializable(REST_TASK_PROGRESS_LIST);
	}


}
