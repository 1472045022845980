/*
 * Carries the member status block of the VIP info reply, mapping each snake_case JSON key to a
 * property, and parcels all ten fields. writeToParcel and createFromParcel list the same fields in
 * the same order with matching widths: int, int, int, long, int, long, long, long, int, long.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class MemberInfo(
    @SerializedName("is_vip")
    val isVip: Int,
    @SerializedName("can_trial")
    val canTrial: Int,
    @SerializedName("is_auto_renew")
    val isAutoRenew: Int,
    @SerializedName("renew_time")
    val renewTime: Long,
    @SerializedName("renew_price")
    val renewPrice: Int,
    @SerializedName("raw_price")
    val rawPrice: Long,
    @SerializedName("vip_end_time")
    val vipEndTime: Long,
    @SerializedName("vip_left_time")
    val vipLeftTime: Long,
    @SerializedName("show_grace_tips")
    val showGraceTips: Int,
    @SerializedName("vip_end_time_without_grace")
    val vipEndTimeWithoutGrace: Long
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // isVip, canTrial, isAutoRenew and showGraceTips are plain Ints here and are written
        // without any conversion to Boolean.
        parcel.writeInt(isVip)
        parcel.writeInt(canTrial)
        parcel.writeInt(isAutoRenew)
        // Widths matter here. Writing a Long where an Int is read back, or the reverse, shifts
        // every later read and garbles the rest of the object.
        parcel.writeLong(renewTime)
        parcel.writeInt(renewPrice)
        parcel.writeLong(rawPrice)
        parcel.writeLong(vipEndTime)
        parcel.writeLong(vipLeftTime)
        parcel.writeInt(showGraceTips)
        parcel.writeLong(vipEndTimeWithoutGrace)
    }

    companion object CREATOR : Parcelable.Creator<MemberInfo> {
        override fun createFromParcel(parcel: Parcel): MemberInfo {
            return MemberInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MemberInfo?> {
            return arrayOfNulls(size)
        }
    }
}
