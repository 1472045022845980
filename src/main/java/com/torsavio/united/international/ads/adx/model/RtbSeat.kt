/*
 * Parcelable model of one winning bid. adm holds either banner markup or native JSON, and ad_type
 * decides which reader returns it. Parcel reads in the creator must follow the exact field order
 * written by writeToParcel.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class RtbSeat(
    @SerializedName(value = "ad_type")
    val ad_type: String,
    @SerializedName(value = "material_type")
    val material_type: String,
    @SerializedName(value = "adm")
    val adm: String,
    @SerializedName(value = "price")
    val ecpm: Double,
    @SerializedName(value = "ad_expire")
    val adExpire: Long, // 广告过期时间
    @SerializedName(value = "network")
    val network: String?,
    @SerializedName(value = "extra")
    val extra: Extra?,
) : Parcelable {
    /**
     * Returns adm only when ad_type is exactly "banner", so a different type or different casing
     * gives null.
     */
    fun getBannerAdm(): String? {
        return if (ad_type == "banner") {
            adm
        } else {
            null
        }
    }

    /**
     * First parses adm as a wrapper and takes its native part. If that part is null, adm is parsed
     * a second time as a bare native response.
     */
    fun getNativeAdm(): AdxNativeAdResponse? {
        return if (ad_type == "native") {
            Gson().fromJson(adm, AdxAdResponse::class.java)?.native ?: Gson().fromJson(
                adm,
                AdxNativeAdResponse::class.java
            )
        } else {
            null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ad_type)
        out.writeString(material_type)
        out.writeString(adm)
        out.writeDouble(ecpm)
        out.writeLong(adExpire)
        out.writeString(network)
        // A 0/1 marker goes before extra so the reader knows whether extra's fields follow.
        if (extra == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            extra.writeToParcel(out, flags)
        }
    }

    class RtbSeatCreator : Parcelable.Creator<RtbSeat> {
        /**
         * Reads the first three strings with !!, so a parcel holding null there throws. network
         * may be null.
         */
        override fun createFromParcel(parcel: Parcel): RtbSeat =
            RtbSeat(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Extra.CREATOR.createFromParcel(parcel),
            )

        override fun newArray(size: Int): Array<RtbSeat?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RtbSeat> = RtbSeatCreator()
    }

}
