/*
 * Wraps the task_info object of a task-list query, a string-keyed map of RestTaskInfo values. For
 * parceling, the whole map goes into a Bundle as one Serializable under REST_TASK_LIST and the
 * bundle is written; the Parcel constructor reads the bundle back and casts that value to the map
 * type.
 */
package com.jaldevel.drive.offlinedownload.module;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * 查询任务列表的返回结果
 */
public class QueryRestTaskListResponse extends BaseResponse implements Parcelable {
    private static final String TAG = "QueryTaskRestInfoResponse";

    private static final String REST_TASK_LIST = "rest_task_list";

    @SerializedName("task_info")
    public HashMap<String, RestTaskInfo> restTaskList;

    public QueryRestTaskListResponse() {
    }

    /**
     * 利用源构建成一个对象
     */
    public QueryRestTaskListResponse(Parcel source) {
        Bundle bundle = source.readBundle();
        // A null map round-trips as null, and putSerializable works only because HashMap and
        // RestTaskInfo are both Serializable.
        restTaskList = (HashMap<String, RestTaskInfo>) bundle.getSerializable(REST_TASK_LIST);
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(REST_TASK_LIST, restTaskList);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        // Prints only the entry count, 0 when the map is null, not the tasks themselves.
        return super.toString()
                + " restTaskList.size() " + (restTaskList == null ? 0 : restTaskList.size());
    }
}
