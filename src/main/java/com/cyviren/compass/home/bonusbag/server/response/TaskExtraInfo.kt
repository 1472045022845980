/*
 * Holds one sub-task's extra numbers and moves them through a Parcel in the fixed order int,
 * serializable Number, long, which createFromParcel must read back in the same order.
 */
package com.cyviren.compass.home.bonusbag.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 单个子任务信息
 *
 * @param tempVipDays 临时会员天数
 * @param step 步长
 * @param prizeSize 奖励大小
 */
data class TaskExtraInfo(
    @SerializedName("temp_membership_days") val tempVipDays: Int = 0,
    @SerializedName("step") val step: Number = -1,
    @SerializedName("prize_size") val prizeSize: Long
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tempVipDays)
        // Because step is a Number, it goes through writeSerializable and is cast back to Number
        // on read, keeping its boxed type, such as Int or Double.
        parcel.writeSerializable(step)
        parcel.writeLong(prizeSize);
    }

    companion object CREATOR : Parcelable.Creator<TaskExtraInfo> {
        override fun createFromParcel(parcel: Parcel): TaskExtraInfo {
            return TaskExtraInfo(parcel.readInt(), parcel.readSerializable() as Number, parcel.readLong())
        }

        override fun newArray(size: Int): Array<TaskExtraInfo?> {
            return arrayOfNulls(size)
        }
    }
}
