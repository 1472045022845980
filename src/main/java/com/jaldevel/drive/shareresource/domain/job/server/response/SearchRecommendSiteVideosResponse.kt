/*
 * Wraps SearchRecommendSiteVideosData taken from the JSON key data and makes the whole response
 * parcelable. Writing emits 0 for a null data, or 1 followed by the data's list and total. The
 * Creator checks that flag before delegating to SearchRecommendSiteVideosData.CREATOR, so a null
 * data comes back as null rather than as an empty object.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("SearchRecommendSiteVideosResponse")
class SearchRecommendSiteVideosResponse(
    @SerializedName("data")
    val data: SearchRecommendSiteVideosData?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<SearchRecommendSiteVideosResponse> {
        override fun createFromParcel(source: Parcel): SearchRecommendSiteVideosResponse {
            return SearchRecommendSiteVideosResponse(
                data = if (source.readInt() == 0) {
                    null
                } else {
                    SearchRecommendSiteVideosData.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<SearchRecommendSiteVideosResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRecommendSiteVideosResponse> = Creator()
    }
}
