/*
 * Wraps an optional HotResourcesDetail from the "data" key in a Response subclass that can be
 * parceled. writeToParcel writes a 0/1 flag and then the detail's fields inline; createFromParcel
 * reads the flag and, when it is not 0, hands the same Parcel to
 * HotResourcesDetail.createFromParcel.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class HotResourcesResponse(
    @SerializedName("data")
    val data: HotResourcesDetail?
) : Response(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }
    companion object CREATOR : Parcelable.Creator<HotResourcesResponse> {
        override fun createFromParcel(parcel: Parcel): HotResourcesResponse {
            return HotResourcesResponse(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    HotResourcesDetail.createFromParcel(parcel)
                }
            )
        }
        override fun newArray(size: Int): Array<HotResourcesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
