/*
 * Wraps the SearchAggregationDetail payload of a server Response and makes it parcelable. Its
 * Parcel form is one presence int, 0 when data is null, or 1 followed by whatever
 * SearchAggregationDetail writes for itself. The Parcel constructor therefore reads that flag
 * before it hands the rest of the parcel to SearchAggregationDetail.CREATOR.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

/**
 * 聚合页-数据-云盘分区
 */
@Tag("SearchAggregationResponse")
class SearchAggregationResponse(
    @SerializedName("data")
    val data: SearchAggregationDetail?,
) : Response(), Parcelable {
    constructor(src: Parcel) : this(
        data = src.run { if (readInt() == 0) null else SearchAggregationDetail.CREATOR.createFromParcel(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null data writes only the 0 flag, and nothing else for this object follows it.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationResponse> =
            object : Parcelable.Creator<SearchAggregationResponse> {
                override fun createFromParcel(source: Parcel): SearchAggregationResponse {
                    return SearchAggregationResponse(source)
                }

                override fun newArray(size: Int): Array<SearchAggregationResponse?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
