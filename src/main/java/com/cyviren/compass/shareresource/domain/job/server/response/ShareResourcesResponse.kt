/*
 * Carries a server reply whose optional data payload is a Detail, and lets it cross an Android
 * Parcel. Writing puts a presence flag before the payload, and the creator reads that flag first,
 * so both sides must keep the same order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResourcesResponse")
class ShareResourcesResponse(
    @SerializedName("data")
    val data: Detail?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 1 means a Detail follows; flag 0 means data was null and nothing else is written.
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareResourcesResponse> {
        override fun createFromParcel(parcel: Parcel): ShareResourcesResponse {
            val exits = parcel.readInt()
            return ShareResourcesResponse(
                if (exits == 0) {
                    null
                } else {
                    Detail.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<ShareResourcesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
