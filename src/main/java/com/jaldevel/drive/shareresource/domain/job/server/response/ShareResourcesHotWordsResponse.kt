/*
 * Wraps the non-null HotWordsDetail from the JSON key data and parcels it purely by delegation.
 * writeToParcel writes nothing of its own before the detail, and the Creator always reads a
 * HotWordsDetail from the current position. Both sides therefore depend only on HotWordsDetail
 * keeping its write and read order in step.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResourcesHotWordsResponse")
class ShareResourcesHotWordsResponse(
    @SerializedName("data")
    val data: HotWordsDetail
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<ShareResourcesHotWordsResponse> {
        override fun createFromParcel(source: Parcel): ShareResourcesHotWordsResponse {
            return ShareResourcesHotWordsResponse(
                data = HotWordsDetail.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<ShareResourcesHotWordsResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesHotWordsResponse> = Creator()
    }
}
