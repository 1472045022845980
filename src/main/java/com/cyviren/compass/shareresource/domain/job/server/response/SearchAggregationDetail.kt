/*
 * Holds the resource search result of an aggregation search as a nullable list of
 * ShareResourceDataItem and carries it across a Parcel. The list is stored as a presence int, then
 * a count, then each item written inline with the same flags. The constructor reads these back in
 * that order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class SearchAggregationDetail(
    @SerializedName("resource_search_result") val detail: List<ShareResourceDataItem>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationDetail> = object : Parcelable.Creator<SearchAggregationDetail> {
            override fun createFromParcel(source: Parcel): SearchAggregationDetail {
                return SearchAggregationDetail(source)
            }

            override fun newArray(size: Int): Array<SearchAggregationDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<ShareResourceDataItem>(size).apply {
                repeat(size) { add(ShareResourceDataItem.CREATOR.createFromParcel(parcel)) }
            }
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(detail.size)
            for (item in detail) {
                item.writeToParcel(dest, flags)
            }
        }
    }
}
