/*
 * Holds an optional DetailData under the JSON key "detail" and parcels it as a 0/1 presence int.
 * When the int is 1, DetailData's own parcel content follows it.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class SearchDetail(
    @SerializedName("detail")
    val detail: DetailData?,
) : Parcelable {
    /**
     * The presence flag has to be read before DetailData.CREATOR is called. Otherwise that int
     * would be taken as DetailData's first field and every later read would be shifted.
     */
    constructor(src: Parcel) : this(
        detail = src.run { if (readInt() == 0) null else DetailData.CREATOR.createFromParcel(this) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            detail.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchDetail> = object : Parcelable.Creator<SearchDetail> {
            override fun createFromParcel(source: Parcel): SearchDetail {
                return SearchDetail(source)
            }

            override fun newArray(size: Int): Array<SearchDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
