/*
 * Wraps a nullable Detail from the JSON key data and makes the response parcelable. writeToParcel
 * writes the int 0 for a null detail, or 1 followed by Detail's own payload. The Creator reads
 * that flag first and calls Detail.CREATOR only when the flag is not 0.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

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
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<ShareResourcesResponse> {
        override fun createFromParcel(source: Parcel): ShareResourcesResponse {
            return ShareResourcesResponse(
                data = if (source.readInt() == 0) {
                    null
                } else {
                    Detail.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<ShareResourcesResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesResponse> = Creator()
    }
}
