/*
 * Carries the task_info map of a progress query, string-keyed with RestTaskProgressInfo values,
 * and parcels it as a Serializable inside a Bundle. getFinishTaskSize also compares the server's
 * statuses with the offline task store of the current account session. It counts tasks the server
 * reports complete whose local row still shows another status, opening one cursor per completed
 * entry and closing it before moving on.
 */
package com.jaldevel.drive.offlinedownload.module;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.offlinedownload.storage.OfflineDataStore;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询任务进度的返回结果
 */
public class QueryRestTaskProgressResponse extends BaseResponse implements Parcelable {
    private static final String TAG = "QueryTaskRestInfoResponse";

    private static final String REST_TASK_PROGRESS_LIST = "rest_task_progress_list";

    @SerializedName("task_info")
    public HashMap<String, RestTaskProgressInfo> restTaskProgressList;

    public QueryRestTaskProgressResponse() {
    }

    /**
     * 利用源构建成一个对象
     */
    public QueryRestTaskProgressResponse(Parcel source) {
        Bundle bundle = source.readBundle();
        restTaskProgressList = (HashMap<String, RestTaskProgressInfo>) bundle.getSerializable(REST_TASK_PROGRESS_LIST);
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(REST_TASK_PROGRESS_LIST, restTaskProgressList);
        dest.writeBundle(bundle);
    }

    /**
     * 统计服务端已完成而本地记录尚未完成的任务数
     */
    public int getFinishTaskSize() {
        // Example: entries A (server 0, local 1), B (server 0, local 0) and C (server 1) give 1,
        // since only A qualifies; completed entries with no local row add nothing.
        int finishSize = 0;

        // A null or empty map returns 0 without opening any store.
        if (restTaskProgressList == null || restTaskProgressList.size() == 0) {
            return finishSize;
        }

        RestTaskProgressInfo taskInfo = null;
        for (Map.Entry<String, RestTaskProgressInfo> entry : restTaskProgressList.entrySet()) {
            taskInfo = entry.getValue();
            DebugLog.d(TAG, "RESULT=" + taskInfo + " status=" + taskInfo.status);
            OfflineDataStore store = new OfflineDataStore(AccountManager.AccountSession.getCurrentSession());

            // Only entries the server marks DOWNLOAD_COMPLETE (0) are looked up locally; every
            // other status is skipped.
            if (taskInfo.status == OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()) {
                Cursor cursor = store.queryTaskCursor(BaseApplication.getApp(), entry.getKey());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Reads the "status" column of the first row only; if it already equals 0
                        // the count stays the same.
                        finishSize = (OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf()
                                != cursor.getInt(cursor.getColumnIndex("status")))
                                ? finishSize + 1 : finishSize;
                    }
                    // The cursor is closed whether or not it had a row.
                    cursor.close();
                }
            }
        }

        return finishSize;
    }
}
