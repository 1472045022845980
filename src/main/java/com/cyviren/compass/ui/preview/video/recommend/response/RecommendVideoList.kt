/*
 * Wraps the "info_list" array of recommended videos and flattens it into a Parcel as a presence
 * flag, a count, then each item in order. This keeps a null list and an empty list distinct after
 * a round trip.
 */
package com.cyviren.compass.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RecommendVideoList(
    @SerializedName("info_list") val videoList: List<RecommendVideoItem>?,
) : Parcelable, Serializable {
    /**
     * Reads the flag first, and 0 yields null; otherwise the count says how many items follow, so
     * 1, 2, item, item rebuilds a two-item list.
     */
    constructor(parcel: Parcel) : this(parcel.run {
        if (readInt() == 0) return@run null
        val tmp = mutableListOf<RecommendVideoItem>()
        repeat(readInt()) {
            tmp.add(RecommendVideoItem.CREATOR.createFromParcel(parcel))
        }
        tmp
    })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (videoList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(videoList.size)
            videoList.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecommendVideoList> {
        override fun createFromParcel(parcel: Parcel): RecommendVideoList {
            return RecommendVideoList(parcel)
        }

        override fun newArray(size: Int): Array<RecommendVideoList?> {
            return arrayOfNulls(size)
        }
    }

}
