/*
 * Aggregates the VIP status reply: two country records, member info, a reminder and a pay-center
 * version, any of which may be absent in the JSON. Writing and reading use a presence-flag layout
 * so that nulls survive the parcel. Nested objects delegate to their own writeToParcel and
 * CREATOR, so this class depends on their field order staying in sync.
 */
package com.jaldevel.drive.vip.domain.job.server.response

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
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For each field in declaration order an Int flag is written, then the value only if it is
     * present; for example, a null curCountry and a present regCountry give 0, then 1 followed by
     * regCountry's String, Int, Float and Float.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
        // The version is a nullable Int, so it still needs its own flag, because a single writeInt
        // could not express null.
        if (payCenterVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(payCenterVersion)
        }
    }

    companion object CREATOR : Parcelable.Creator<FetchVipInfoResponse> {
        override fun createFromParcel(parcel: Parcel): FetchVipInfoResponse {
            // each nullable field is preceded by a presence flag (0 = null)
            return FetchVipInfoResponse(
                if (parcel.readInt() == 0) null else CurrentLoginCountry.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else CurrentLoginCountry.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MemberInfo.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Reminder.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<FetchVipInfoResponse?> {
            return arrayOfNulls(size)
        }
    }

}
