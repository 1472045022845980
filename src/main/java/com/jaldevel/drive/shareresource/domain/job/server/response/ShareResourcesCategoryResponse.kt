/*
 * Wraps the non-null CategoriesDetail from the JSON key data and parcels it by delegating directly
 * to CategoriesDetail. Because data cannot be null, no presence flag is written, and the Creator
 * always calls CategoriesDetail.CREATOR. The parcel content is therefore exactly the detail's own
 * payload, with nothing before it.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("ShareResourcesCategoryResponse")
class ShareResourcesCategoryResponse(
    @SerializedName("data")
    val data: CategoriesDetail
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        data.writeToParcel(parcel, flags)
    }

    class Creator : Parcelable.Creator<ShareResourcesCategoryResponse> {
        override fun createFromParcel(source: Parcel): ShareResourcesCategoryResponse {
            return ShareResourcesCategoryResponse(
                data = CategoriesDetail.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<ShareResourcesCategoryResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourcesCategoryResponse> = Creator()
    }
}
