package com.jaldevel.drive.home.bonusbag.server.response

import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * 任务
 */
@Parcelize
data class TaskResponse(
    @SerializedName("task_config_id")
    val taskConfigId: String?,
    @SerializedName("task_id")
    val taskId: String?,
    @SerializedName("reward_info")
    val rewardInfo: String?,
    @SerializedName("query_status")
    val status: Int,
    @SerializedName("extra_info")
    var extraInfo: TaskExtraInfo?,
    @SerializedName("reward_kind")
    val rewardKind: Int,
    @SerializedName("reward_extra")
    val rewardExtra: String?

) : Response(),
    Parcelable
