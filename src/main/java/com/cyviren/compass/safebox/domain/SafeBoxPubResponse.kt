/*
 * Holds two non-null strings, p1 and p2, that Gson takes from keys of the same names, and parcels
 * them in that order.
 */
package com.cyviren.compass.safebox.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class SafeBoxPubResponse(
    @SerializedName("p1")
    val p1: String,
    @SerializedName("p2")
    val p2: String
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(p1)
        parcel.writeString(p2)
    }

    companion object CREATOR : Parcelable.Creator<SafeBoxPubResponse> {
        override fun createFromParcel(parcel: Parcel): SafeBoxPubResponse {
            // The !! throws a NullPointerException if either string was written as null, so both
            // must be set before parceling.
            return SafeBoxPubResponse(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SafeBoxPubResponse?> {
            return arrayOfNulls(size)
        }
    }
}
