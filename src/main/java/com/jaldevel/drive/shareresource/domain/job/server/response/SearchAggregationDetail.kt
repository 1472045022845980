/*
 * Holds a nullable list of ShareResourceDataItem results read from the resource_search_result key.
 * The list is parceled as a presence flag, a count and each item's own writeToParcel output, and
 * CREATOR reads the same sequence with ShareResourceDataItem.CREATOR. Nothing else is written, so
 * the item layout owned by ShareResourceDataItem decides the rest of the stream.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName

class SearchAggregationDetail(
    @SerializedName("resource_search_result")
    val detail: List<ShareResourceDataItem>?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = detail
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (item in list) {
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchAggregationDetail> {
            override fun createFromParcel(parcel: Parcel): SearchAggregationDetail {
                val list = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // For a null list the stream is just 0; for two items it is 1, 2, then the two
                    // item records read here in order.
                    val items = ArrayList<ShareResourceDataItem>(size)
                    for (i in 0 until size) {
                        items.add(ShareResourceDataItem.CREATOR.createFromParcel(parcel))
                    }
                    items
                }
                return SearchAggregationDetail(list)
            }

            override fun newArray(size: Int): Array<SearchAggregationDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
