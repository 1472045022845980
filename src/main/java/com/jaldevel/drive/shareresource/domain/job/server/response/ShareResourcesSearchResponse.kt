/*
 * Carries the data object of a share-resource search reply and moves it through a Parcel. Both
 * directions hand the work to SearchDetail, so the parcel holds only SearchDetail's fields.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResourcesSearchResponse")
class ShareResourcesSearchResponse(
    @SerializedName("data") val data: SearchDetail
) : Response(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nothing else is written, so createFromParcel below can pass the whole parcel straight to
        // SearchDetail's creator, and the two sides must keep matching.
        data.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<ShareResourcesSearchResponse> {
        override fun createFromParcel(parcel: Parcel): ShareResourcesSearchResponse {
            return ShareResourcesSearchResponse(
                SearchDetail.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ShareResourcesSearchResponse?> {
            return arrayOfNulls(size)
        }
    }
}
