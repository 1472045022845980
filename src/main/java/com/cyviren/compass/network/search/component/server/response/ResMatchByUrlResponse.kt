/*
 * Wraps the optional data payload of a match-by-URL response, which Gson fills from the "data"
 * key, and lets it pass through an Android Parcel. Writing and reading mirror each other: a 0/1
 * presence int, then the data's own fields written inline with no class name.
 */
package com.cyviren.compass.network.search.component.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ResMatchByUrlResponse(
    @SerializedName("data") val data: ResMatchByUrlResponseData?
) : Response(), Parcelable {

    companion object CREATOR : Parcelable.Creator<ResMatchByUrlResponse> {
        override fun createFromParcel(parcel: Parcel): ResMatchByUrlResponse {
            return ResMatchByUrlResponse(parcel)
        }

        override fun newArray(size: Int): Array<ResMatchByUrlResponse?> {
            return arrayOfNulls(size)
        }
    }

    // A leading int flag tells whether the data follows
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) {
            null
        } else {
            ResMatchByUrlResponseData.CREATOR.createFromParcel(parcel)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null payload writes only the 0 flag, so the reader stops there and passes null to the
        // constructor.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }
}
