/*
 * Gson model for a task-list reply: the base REST response plus the task entries under
 * "task_info". Unlike the other responses here, it is not Parcelable.
 */
package com.cyviren.compass.offlinedownload.io.model;

import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.offlinedownload.module.RestBaseResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;

import java.util.List;

public class RestTaskListResponse extends RestBaseResponse {
    @SerializedName("task_info")
    public List<RestTaskInfo> taskInfos;
}
