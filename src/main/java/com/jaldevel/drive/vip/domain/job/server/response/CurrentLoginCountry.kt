/*
 * Holds one country record from a Gson-parsed reply, with a name, an Int support_vip value and two
 * Float ratios, and parcels it so FetchVipInfoResponse can nest it inside its own parcel.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CurrentLoginCountry(
    @SerializedName("name")
    val name: String,
    @SerializedName("support_vip")
    val supportVip: Int,
    @SerializedName("speed_show_ratio")
    val speedShowRatio: Float,
    @SerializedName("upload_speed_ratio")
    val uploadSpeedRatio: Float
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order String, Int, Float, Float is what createFromParcel relies on; reordering
     * either side misaligns every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(supportVip)
        parcel.writeFloat(speedShowRatio)
        parcel.writeFloat(uploadSpeedRatio)
    }

    companion object CREATOR : Parcelable.Creator<CurrentLoginCountry> {
        override fun createFromParcel(parcel: Parcel): CurrentLoginCountry {
            // The !! throws if name was written as null.
            return CurrentLoginCountry(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<CurrentLoginCountry?> {
            return arrayOfNulls(size)
        }
    }

}
