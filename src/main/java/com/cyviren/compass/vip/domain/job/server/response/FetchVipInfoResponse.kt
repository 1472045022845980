/*
 * Bundles the nullable parts of a VIP info reply from the server and flattens them into one
 * Parcel. Every field is preceded by an int flag, 0 for null and 1 for present. Present objects
 * then write their own fields inline through their writeToParcel rather than as tagged
 * Parcelables. createFromParcel reads each flag and then calls the matching nested CREATOR in
 * exactly the writing order, so a reordered or added field must change both methods.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class FetchVipInfoResponse(
    @SerializedName("cur_country")
    val curCountry: CurrentLoginCountry?,
    @SerializedName("reg_country")
    val regCountry: CurrentLoginCountry?,
    @SerializedName("member_info")
    val memberInfo: MemberInfo?,
    @SerializedName("reminder")
    val reminder: Reminder?,
    @SerializedName("pay_center_version")
    val payCenterVersion: Int?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null field writes only its flag, so a missing country costs one int and the reader
        // moves straight on to the next flag.
        if (curCountry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            curCountry.writeToParcel(parcel, flags)
        }
        if (regCountry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            regCountry.writeToParcel(parcel, flags)
        }
        if (memberInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            memberInfo.writeToParcel(parcel, flags)
        }
        if (reminder == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reminder.writeToParcel(parcel, flags)
        }
        // For example, payCenterVersion = 3 writes the ints 1 then 3, while null writes a single
        // 0.
        if (payCenterVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(payCenterVersion)
        }
    }

    companion object CREATOR : Parcelable.Creator<FetchVipInfoResponse> {
        override fun createFromParcel(parcel: Parcel): FetchVipInfoResponse {
            // readInt consumes the flag first, and only a nonzero flag lets the nested reader
            // consume the object's fields.
            val curCountry = if (parcel.readInt() == 0) null else CurrentLoginCountry.createFromParcel(parcel)
            val regCountry = if (parcel.readInt() == 0) null else CurrentLoginCountry.createFromParcel(parcel)
            val memberInfo = if (parcel.readInt() == 0) null else MemberInfo.createFromParcel(parcel)
            val reminder = if (parcel.readInt() == 0) null else Reminder.CREATOR.createFromParcel(parcel)
            val payCenterVersion = if (parcel.readInt() == 0) null else parcel.readInt()
            return FetchVipInfoResponse(
                curCountry,
                regCountry,
                memberInfo,
                reminder,
                payCenterVersion
            )
        }

        override fun newArray(size: Int): Array<FetchVipInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
