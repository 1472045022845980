/*
 * Wraps a search reply whose non-null SearchDetail payload is parceled directly, with no presence
 * flag. Both writeToParcel and the creator just delegate to SearchDetail, so they depend on its
 * own read and write orders matching.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResourcesSearchResponse")
class ShareResourcesSearchResponse(
    @SerializedName("data")
    val data: SearchDetail
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only data goes into the parcel; nothing from the Response base is written here.
        data.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<ShareResourcesSearchResponse> {
        override fun createFromParcel(parcel: Parcel): ShareResourcesSearchResponse {
            return ShareResourcesSearchResponse(SearchDetail.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ShareResourcesSearchResponse?> {
            return arrayOfNulls(size)
        }
    }
}
