package com.jaldevel.drive.home.bonusbag.server.response

import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 任务列表
 */
@Parcelize
data class TasksResult(
    @SerializedName("group")
    val group: List<TaskResponse>?,
    @SerializedName("task_start_time")
    val taskStartTime: Long = 0L,
    @SerializedName("task_end_time")
    val taskEndTime: Long = 0
) : Response(),
    Parcelable
