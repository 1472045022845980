/*
 * Wraps a SearchAggregationDetailV2 payload in a server Response and makes it parcelable. The
 * layout is a presence int, then the nested object's own content only when that int is 1. The
 * constructor and writeToParcel must keep this flag-then-body order in step.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("SearchAggregationResponseV2")
class SearchAggregationResponseV2(
    @SerializedName("data")
    val data: SearchAggregationDetailV2?,
) : Response(), Parcelable {
    /**
     * The flag is consumed first. A 0 yields a null data and leaves the rest of the parcel
     * untouched for whatever comes next.
     */
    constructor(src: Parcel) : this(
        data = src.run { if (readInt() == 0) null else SearchAggregationDetailV2.CREATOR.createFromParcel(this) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // When data is null, only the 0 flag is written.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationResponseV2> =
            object : Parcelable.Creator<SearchAggregationResponseV2> {
                override fun createFromParcel(source: Parcel): SearchAggregationResponseV2 {
                    return SearchAggregationResponseV2(source)
                }

                override fun newArray(size: Int): Array<SearchAggregationResponseV2?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
