/*
 * Wraps an optional HotWordsDetailData from the "detail" key and carries it across a Parcel as a
 * 0/1 presence flag followed by that data's fields written inline.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class HotWordsDetail(
    @SerializedName("detail")
    val detail: HotWordsDetailData?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            detail.writeToParcel(dest, flags)
        }
    }
    companion object CREATOR : Parcelable.Creator<HotWordsDetail> {
        override fun createFromParcel(parcel: Parcel): HotWordsDetail {
            return HotWordsDetail(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // Reads from the current parcel position, right after the flag, because
                    // writeToParcel called detail.writeToParcel directly with no class header.
                    HotWordsDetailData.createFromParcel(parcel)
                }
            )
        }
        override fun newArray(size: Int): Array<HotWordsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
