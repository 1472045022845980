/*
 * Describes one sub-task as parsed from JSON by Gson and lets it be passed through a Parcel.
 * writeToParcel emits the three strings, the status, a flag with the optional TaskExtraInfo, then
 * rewardKind and rewardExtra. createFromParcel reads the fields back in exactly that order as
 * constructor arguments.
 */
package com.cyviren.compass.home.bonusbag.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 子任务信息
 *
 * @param taskConfigId 子任务id
 * @param rewardInfo 奖励金额
 * @param status 奖励状态
 * @param rewardKind 领取接口奖励类型
 * @param rewardExtra 与rewardKind值有关
 */
data class TaskResponse(
    @SerializedName("task_config_id") val taskConfigId: String?,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("reward_info") val rewardInfo: String?,
    @SerializedName("query_status") val status: Int,
    @SerializedName("extra_info") var extraInfo: TaskExtraInfo?,
    @SerializedName("reward_kind") val rewardKind: Int,
    @SerializedName("reward_extra") val rewardExtra: String?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taskConfigId)
        parcel.writeString(taskId)
        parcel.writeString(rewardInfo)
        parcel.writeInt(status)
        // extraInfo is a var, so it is copied into a local before the null check; Kotlin cannot
        // smart-cast a mutable property.
        val extra = extraInfo
        if (extra == null) {
            // The 0/1 flag tells the reader whether a TaskExtraInfo block follows; without it, a
            // null extra would shift every later field read.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            extra.writeToParcel(parcel, flags)
        }
        parcel.writeInt(rewardKind)
        parcel.writeString(rewardExtra)
    }

    companion object CREATOR : Parcelable.Creator<TaskResponse> {
        override fun createFromParcel(parcel: Parcel): TaskResponse {
            return TaskResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else TaskExtraInfo.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TaskResponse?> {
            return arrayOfNulls(size)
        }
    }
}
