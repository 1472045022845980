/*
 * Carries a country entry from a Gson-parsed server reply and lets it travel in a Parcel.
 * writeToParcel emits name, supportVip, speedShowRatio and uploadSpeedRatio in that order, and
 * CREATOR.createFromParcel reads them back in the same order, so both lists must change together.
 */
package com.cyviren.compass.vip.domain.job.server.response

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
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(supportVip)
        parcel.writeFloat(speedShowRatio)
        parcel.writeFloat(uploadSpeedRatio)
    }

    companion object CREATOR : Parcelable.Creator<CurrentLoginCountry> {
        override fun createFromParcel(parcel: Parcel): CurrentLoginCountry {
            // Because name is non-null, a null string read from the parcel makes the !! below
            // throw a NullPointerException.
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
