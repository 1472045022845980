/*
 * Wraps a single DetailData under the JSON key detail and carries it through an Android Parcel.
 * writeToParcel emits a presence int, 0 when detail is null, otherwise 1 followed by DetailData's
 * own payload. The Creator reads that flag and hands the rest of the parcel to DetailData.CREATOR,
 * so the two methods must keep the same order.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SearchDetail(
    @SerializedName("detail")
    val detail: DetailData?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (detail == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            detail.writeToParcel(parcel, flags)
        }
    }

    class Creator : Parcelable.Creator<SearchDetail> {
        override fun createFromParcel(source: Parcel): SearchDetail {
            return SearchDetail(
                detail = if (source.readInt() == 0) {
                    null
                } else {
                    DetailData.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<SearchDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchDetail> = Creator()
    }
}
