/*
 * Holds a list of share resource items together with a total count and converts them to and from
 * an Android Parcel. The list is written as a presence flag, a size and then the items. The total
 * follows with no flag, because it is a non-null Int.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem

class SearchRecommendSiteVideosData(
    val detail: List<ShareResourceDataItem>?,
    val total: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(detail.size)
            detail.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        }
        // The total comes after the list items in the parcel, so it is read only once every item
        // has been consumed; for a null list the parcel is just 0 followed by the total.
        parcel.writeInt(total)
    }

    class Creator : Parcelable.Creator<SearchRecommendSiteVideosData> {
        override fun createFromParcel(source: Parcel): SearchRecommendSiteVideosData {
            return SearchRecommendSiteVideosData(
                detail = if (source.readInt() == 0) {
                    null
                } else {
                    (0 until source.readInt()).map {
                        ShareResourceDataItem.CREATOR.createFromParcel(source)
                    }
                },
                total = source.readInt()
            )
        }

        override fun newArray(size: Int): Array<SearchRecommendSiteVideosData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRecommendSiteVideosData> = Creator()
    }
}
