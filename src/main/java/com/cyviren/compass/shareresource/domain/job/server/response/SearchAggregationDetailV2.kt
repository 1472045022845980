/*
 * Holds the second form of an aggregation search detail: a nullable list of
 * SearchAggregationResInfo mapped from res_info_list and made Parcelable. Each entry is written
 * inline after a presence int and a count. Reading relies on SearchAggregationResInfo.CREATOR
 * consuming exactly the bytes that its writeToParcel produced.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SearchAggregationDetailV2(
    @SerializedName("res_info_list") val resInfoList: List<SearchAggregationResInfo>?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationDetailV2> = object :
            Parcelable.Creator<SearchAggregationDetailV2> {
            override fun createFromParcel(source: Parcel): SearchAggregationDetailV2 {
                return SearchAggregationDetailV2(source)
            }

            override fun newArray(size: Int): Array<SearchAggregationDetailV2?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<SearchAggregationResInfo>(size).apply {
                repeat(size) { add(SearchAggregationResInfo.CREATOR.createFromParcel(parcel)) }
            }
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null is written as a single 0, and any list, even an empty one, as 1 followed by its size,
     * so the reader can tell the two apart.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (resInfoList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(resInfoList.size)
            for (info in resInfoList) {
                info.writeToParcel(dest, flags)
            }
        }
    }
}
