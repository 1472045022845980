/*
 * Extra task data read by Gson and passable in a Parcel: temporary VIP days, task progress and
 * prize size.
 */
package com.jaldevel.drive.home.bonusbag.server.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class TaskExtraInfo(

    @SerializedName("temp_membership_days")
    val tempVipDays: Int = 0, // 临时vip 天数

    @SerializedName("step") // 任务进度
    val step: Number = -1,

    @SerializedName("prize_size")
    val prizeSize: Long

) : Parcelable
