/*
 * Describes a plan by id and price. Gson maps it from JSON, and it is passed between Android
 * components as a hand-written Parcelable. @Keep stops code shrinking from stripping or renaming
 * it.
 */
package com.cyviren.compass.account.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PlanInfo(
    @SerializedName("plan_id")
    val planID: Long,
    @SerializedName("price")
    val price: Double
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The long-then-double write order must match the read order in createFromParcel.
        out.writeLong(planID)
        out.writeDouble(price)
    }

    companion object {

        /**
         * Known plan ids that callers can compare against planID.
         */
        const val PLAN_ID_INVITE = 201L
        const val PLAN_ID_VIDEO_PLAY = 202L

        @JvmField
        val CREATOR: Parcelable.Creator<PlanInfo> = object : Parcelable.Creator<PlanInfo> {

            override fun createFromParcel(source: Parcel) =
                PlanInfo(source.readLong(), source.readDouble())

            override fun newArray(size: Int) = arrayOfNulls<PlanInfo?>(size)
        }
    }
}
