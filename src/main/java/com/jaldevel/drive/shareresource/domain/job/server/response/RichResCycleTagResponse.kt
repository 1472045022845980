/*
 * Wraps a nullable RichResCycleTagData and parcels it as a 0 or 1 flag. When data is present, that
 * object's fields follow inline. createFromParcel reads the flag and only then hands the parcel to
 * RichResCycleTagData.CREATOR, the companion object itself, so both sides stay aligned.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class RichResCycleTagResponse(
    @SerializedName("data")
    val data: RichResCycleTagData?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val value = data
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<RichResCycleTagResponse> {
        override fun createFromParcel(parcel: Parcel): RichResCycleTagResponse {
            return RichResCycleTagResponse(
                if (parcel.readInt() == 0) null else RichResCycleTagData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RichResCycleTagResponse?> {
            return arrayOfNulls(size)
        }
    }
}
