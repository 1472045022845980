/*
 * Holds the member's VIP status from a Gson-parsed reply as several Int indicators, prices and
 * times, and parcels them as flat primitives. FetchVipInfoResponse embeds it through writeToParcel
 * and CREATOR, so the ten-field layout must match on both sides.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class MemberInfo(
    /**
     * 是否会员
     */
    @SerializedName("is_vip")
    val isVip: Int,
    /**
     * 是否可以试用
     */
    @SerializedName("can_trial")
    val canTrial: Int,
    /**
     * 是否自动续费
     */
    @SerializedName("is_auto_renew")
    val isAutoRenew: Int,
    /**
     * 续费时间
     */
    @SerializedName("renew_time")
    val renewTime: Long,
    /**
     * 续费价格
     */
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
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ints and Longs alternate irregularly, so the write sequence Int, Int, Int, Long, Int, Long,
     * Long, Long, Int, Long must be mirrored exactly by createFromParcel; swapping an Int and a
     * Long shifts every following read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isVip)
        parcel.writeInt(canTrial)
        parcel.writeInt(isAutoRenew)
        parcel.writeLong(renewTime)
        parcel.writeInt(renewPrice)
        parcel.writeLong(rawPrice)
        parcel.writeLong(vipEndTime)
        parcel.writeLong(vipLeftTime)
        parcel.writeInt(showGraceTips)
        parcel.writeLong(vipEndTimeWithoutGrace)
    }

    companion object CREATOR : Parcelable.Creator<MemberInfo> {
        /**
         * No field is nullable, so no presence flags are needed, and the values are passed to the
         * constructor positionally in declaration order.
         */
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
