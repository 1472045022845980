/*
 * Holds VIP account status: country eligibility, speed ratios, trial, subscription and expiry
 * data. Gson maps it to and from JSON keys, and it can also be passed between Android components
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in exactly
 * the same order and encoding, because a Parcel stores no field names. Booleans travel as ints,
 * and the nullable payCenterVersion travels as a presence flag. isShowGraceTips is marked not to
 * be serialized or deserialized by @Expose, which applies when Gson honours @Expose, yet it is
 * still written to and read from the Parcel.
 */
package com.jaldevel.drive.vip.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("VipInfo")
class VipInfo(
    @Expose(deserialize = true, serialize = true)
    @SerializedName("uid")
    val uid: String,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("pay_center_version")
    val payCenterVersion: Int?,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("current_login_country_name")
    val currentLoginCountryName: String,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("current_login_country_enable_vip")
    val currentLoginCountryEnableVip: Boolean,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("register_country_name")
    internal val registerCountryName: String,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("register_country_enable_vip")
    val registerCountryEnableVip: Boolean,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("speed_show_ratio")
    val speedShowRatio: Float,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("upload_speed_ratio")
    val uploadSpeedRatio: Float,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("is_vip")
    val isVip: Boolean,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("can_trial")
    val canTrial: Boolean,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("expire_time_seconds")
    val expireTimeSeconds: Long,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("is_sub")
    val isSub: Boolean,
    @Expose(deserialize = true, serialize = true)
    @SerializedName("last_sub_time_seconds")
    val lastSubTimeSeconds: Long,
    @Expose(deserialize = false, serialize = false)
    @SerializedName("show_grace_tips")
    val isShowGraceTips: Boolean,
) : Parcelable {

    // Returns 0 because none of the written values are file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The three String fields are non-null types, so the reader's !! on readString holds for
        // anything this method wrote.
        dest.writeString(uid)
        // presence flag followed by the value when set
        if (payCenterVersion == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(payCenterVersion)
        }
        dest.writeString(currentLoginCountryName)
        // Written as 1 or 0. The reader treats any nonzero int as true.
        dest.writeInt(if (currentLoginCountryEnableVip) 1 else 0)
        dest.writeString(registerCountryName)
        dest.writeInt(if (registerCountryEnableVip) 1 else 0)
        // Floats and longs are written raw, with no flag, because these fields cannot be null.
        dest.writeFloat(speedShowRatio)
        dest.writeFloat(uploadSpeedRatio)
        dest.writeInt(if (isVip) 1 else 0)
        dest.writeInt(if (canTrial) 1 else 0)
        dest.writeLong(expireTimeSeconds)
        dest.writeInt(if (isSub) 1 else 0)
        dest.writeLong(lastSubTimeSeconds)
        // This is the last slot. A new field must be added at the same position here and in
        // createFromParcel, or every later read shifts.
        dest.writeInt(if (isShowGraceTips) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipInfo> = object : Parcelable.Creator<VipInfo> {
            override fun createFromParcel(source: Parcel): VipInfo {
                // Kotlin evaluates the arguments left to right, so the reads happen in
                // constructor-parameter order, which must equal the write order. For
                // payCenterVersion, a flag of 0 gives null and skips the second read, while a flag
                // of 1 followed by 7 gives 7.
                return VipInfo(
                    source.readString()!!,
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readFloat(),
                    source.readFloat(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readLong(),
                    source.readInt() != 0,
                    source.readLong(),
                    source.readInt() != 0,
                )
            }

            // Returns an array of the requested size filled with nulls, which callers then
            // populate.
            override fun newArray(size: Int): Array<VipInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
