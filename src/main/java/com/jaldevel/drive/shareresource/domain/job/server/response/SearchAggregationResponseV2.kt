/*
 * Wraps a SearchAggregationDetailV2 taken from the JSON key data and lets the whole response
 * travel in an Android Parcel. Parceling writes 0 for a null detail, or 1 followed by the detail's
 * own payload. The Creator mirrors this by reading the flag first and, when the flag is not 0,
 * letting SearchAggregationDetailV2.CREATOR continue from the same parcel position.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("SearchAggregationResponseV2")
class SearchAggregationResponseV2(
    @SerializedName("data")
    val data: SearchAggregationDetailV2?
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The flags argument is passed through unchanged, so the nested detail sees the same
            // write options as this response.
            data.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<SearchAggregationResponseV2> {
        override fun createFromParcel(source: Parcel): SearchAggregationResponseV2 {
            return SearchAggregationResponseV2(
                data = if (source.readInt() == 0) {
                    null
                } else {
                    SearchAggregationDetailV2.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<SearchAggregationResponseV2?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationResponseV2> = Creator()
    }
}
