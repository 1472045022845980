/*
 * Describes a user's VIP state as parsed by Gson from keys such as is_vip and expire_time_seconds,
 * and passes it across Android components as a Parcelable. writeToParcel and createFromParcel
 * share one fixed field order of strings, ints for booleans and the nullable version, floats and
 * longs. A change on one side must be mirrored on the other, or every later read shifts.
 */
package com.cyviren.compass.vip.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("VipInfo")
class VipInfo(
    @SerializedName("uid")
    @Expose(serialize = true, deserialize = true)
    val uid: String,
    @SerializedName("pay_center_version")
    @Expose(serialize = true, deserialize = true)
    val payCenterVersion: Int?,
    @SerializedName("current_login_country_name")
    @Expose(serialize = true, deserialize = true)
    val currentLoginCountryName: String,
    @SerializedName("current_login_country_enable_vip")
    @Expose(serialize = true, deserialize = true)
    val currentLoginCountryEnableVip: Boolean,
    @SerializedName("register_country_name")
    @Expose(serialize = true, deserialize = true)
    internal val registerCountryName: String,
    @SerializedName("register_country_enable_vip")
    @Expose(serialize = true, deserialize = true)
    val registerCountryEnableVip: Boolean,
    @SerializedName("speed_show_ratio")
    @Expose(serialize = true, deserialize = true)
    val speedShowRatio: Float,
    @SerializedName("upload_speed_ratio")
    @Expose(serialize = true, deserialize = true)
    val uploadSpeedRatio: Float,
    @SerializedName("is_vip")
    @Expose(serialize = true, deserialize = true)
    val isVip: Boolean,
    @SerializedName("can_trial")
    @Expose(serialize = true, deserialize = true)
    val canTrial: Boolean,
    @SerializedName("expire_time_seconds")
    @Expose(serialize = true, deserialize = true)
    val expireTimeSeconds: Long,
    @SerializedName("is_sub")
    @Expose(serialize = true, deserialize = true)
    val isSub: Boolean,
    @SerializedName("last_sub_time_seconds")
    @Expose(serialize = true, deserialize = true)
    val lastSubTimeSeconds: Long,
    @SerializedName("show_grace_tips")
    @Expose(serialize = false, deserialize = false)
    val isShowGraceTips: Boolean,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<VipInfo> {
        override fun createFromParcel(parcel: Parcel): VipInfo {
            // Arguments are evaluated left to right, so each read consumes the next value in write
            // order. For payCenterVersion = 3 the parcel holds the ints 1 then 3. For null it
            // holds only a 0, and the next read is currentLoginCountryName.
            return VipInfo(
                parcel.readString()!!,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readInt() != 0
            )
        }

        /**
         * The framework uses this to allocate arrays of this type when unparcelling typed arrays,
         * and every entry starts as null.
         */
        override fun newArray(size: Int): Array<out VipInfo?> {
            return arrayOfNulls(size)
        }
    }


    // Booleans go out as the ints 1 or 0 and are read back with != 0, so any nonzero int would
    // decode as true.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        // A presence flag precedes the value; null is written as a single 0
        if (payCenterVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(payCenterVersion)
        }
        parcel.writeString(currentLoginCountryName)
        parcel.writeInt(if (currentLoginCountryEnableVip) 1 else 0)
        parcel.writeString(registerCountryName)
        parcel.writeInt(if (registerCountryEnableVip) 1 else 0)
        parcel.writeFloat(speedShowRatio)
        parcel.writeFloat(uploadSpeedRatio)
        parcel.writeInt(if (isVip) 1 else 0)
        parcel.writeInt(if (canTrial) 1 else 0)
        parcel.writeLong(expireTimeSeconds)
        parcel.writeInt(if (isSub) 1 else 0)
        parcel.writeLong(lastSubTimeSeconds)
        parcel.writeInt(if (isShowGraceTips) 1 else 0)
    }

    // This returns 0 because no field is a file descriptor, which is the only content flag
    // Parcelable defines.
    override fun describeContents(): Int {
        return 0
    }
}
