/*
 * Reports whether the account is a webmaster, along with an optional plan and the registration
 * country. Gson maps it from JSON, and it is parceled by hand. writeToParcel and createFromParcel
 * must handle the same fields in the same order.
 */
package com.cyviren.compass.account.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WebMasterInfo(
    @SerializedName("is_webmaster")
    val isWebmaster: Boolean = false,
    @SerializedName("plan_info")
    val planInfo: PlanInfo? = null,
    @SerializedName("register_country")
    val registerCountry: String = ""
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {

        // The boolean is stored as an int, 1 or 0; reading treats any nonzero value as true.
        out.writeInt((if (isWebmaster) 1 else 0))
        // A marker int precedes the plan so the reader knows whether PlanInfo fields follow. A 0
        // means null, and no plan fields are written.
        if (planInfo == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            planInfo.writeToParcel(out, flags)
        }
        out.writeString(registerCountry)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebMasterInfo> = object : Parcelable.Creator<WebMasterInfo> {

            override fun createFromParcel(source: Parcel): WebMasterInfo {
                // Arguments evaluate left to right, which keeps the reads in write order: the
                // flag, the plan marker and plan fields, then the country.
                return WebMasterInfo(
                    source.readInt() != 0,
                    if (source.readInt() == 0) null else PlanInfo.CREATOR.createFromParcel(source),
                    source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<WebMasterInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
