/*
 * Wraps a SearchAggregationDetail taken from the JSON key data and makes the wrapper parcelable by
 * delegating to the detail's own parcel code. The parcel holds a presence int, 0 for a null detail
 * or 1 followed by the detail's payload. The Creator reads that flag before it decides whether to
 * call the detail's creator.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("SearchAggregationResponse")
class SearchAggregationResponse(
    @SerializedName("data")
    val data: SearchAggregationDetail?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<SearchAggregationResponse> {
        override fun createFromParcel(source: Parcel): SearchAggregationResponse {
            return SearchAggregationResponse(
                data = if (source.readInt() == 0) {
                    null
                } else {
                    // Reading continues from the current parcel position, which lines up only
                    // because the detail's writeToParcel wrote its fields directly after the flag.
                    SearchAggregationDetail.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<SearchAggregationResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationResponse> = Creator()
    }
}
