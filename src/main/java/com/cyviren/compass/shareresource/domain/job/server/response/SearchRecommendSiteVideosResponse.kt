/*
 * Wraps the SearchRecommendSiteVideosData payload of a server Response and makes it parcelable.
 * The parcel holds a presence int, 0 for a null data, or 1 followed by the payload's own layout of
 * list and total. The constructor below reads in that same order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

/**
 * 页面-聚合-视频-全网视频
 */
@Tag("SearchRecommendSiteVideosResponse")
class SearchRecommendSiteVideosResponse(
    @SerializedName("data")
    val data: SearchRecommendSiteVideosData?,
) : Response(), Parcelable {
    /**
     * A flag of 0 yields a null data. Otherwise SearchRecommendSiteVideosData.CREATOR reads its
     * list and total from the current parcel position.
     */
    constructor(src: Parcel) : this(
        data = src.run { if (readInt() == 0) null else SearchRecommendSiteVideosData.CREATOR.createFromParcel(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null payload writes just the 0 flag, which matches the early null return in the
        // constructor.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRecommendSiteVideosResponse> =
            object : Parcelable.Creator<SearchRecommendSiteVideosResponse> {
                override fun createFromParcel(source: Parcel): SearchRecommendSiteVideosResponse {
                    return SearchRecommendSiteVideosResponse(source)
                }

                override fun newArray(size: Int): Array<SearchRecommendSiteVideosResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
