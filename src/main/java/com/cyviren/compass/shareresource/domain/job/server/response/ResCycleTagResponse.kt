/*
 * Wraps an optional ResCycleTagData as the data field of a server response and makes it
 * Parcelable. The payload is not written with writeParcelable. A presence int comes first and,
 * when it is 1, the data object's own fields follow inline, so reading must call
 * ResCycleTagData.CREATOR directly at that position.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Deprecated(message = "Use RichResCycleTagResponse instead.")
class ResCycleTagResponse(
    @SerializedName("data") val data: ResCycleTagData?
) : Response(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResCycleTagResponse> = object : Parcelable.Creator<ResCycleTagResponse> {
            override fun createFromParcel(source: Parcel): ResCycleTagResponse {
                return ResCycleTagResponse(source)
            }

            override fun newArray(size: Int): Array<ResCycleTagResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else ResCycleTagData.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }
}
