/*
 * Second form of the search aggregation detail, holding a nullable list of
 * SearchAggregationResInfo entries from the res_info_list key. It uses the same parcel shape as
 * SearchAggregationDetail: a presence flag, a count and the elements. Each element is handed to
 * SearchAggregationResInfo and its CREATOR, so the element layout comes from that type.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SearchAggregationDetailV2(
    @SerializedName("res_info_list")
    val resInfoList: List<SearchAggregationResInfo>?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = resInfoList
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (info in list) {
                info.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchAggregationDetailV2> {
            override fun createFromParcel(parcel: Parcel): SearchAggregationDetailV2 {
                val list = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // The count read here sets the loop bound; an empty list written as 1, 0 reads
                    // back as an empty list rather than null.
                    val items = ArrayList<SearchAggregationResInfo>(size)
                    for (i in 0 until size) {
                        items.add(SearchAggregationResInfo.CREATOR.createFromParcel(parcel))
                    }
                    items
                }
                return SearchAggregationDetailV2(list)
            }

            override fun newArray(size: Int): Array<SearchAggregationDetailV2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
