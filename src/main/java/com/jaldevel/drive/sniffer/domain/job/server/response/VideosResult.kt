/*
 * Groups media entries by container format and carries them through a Parcel. writeToParcel writes
 * each list as a count followed by its entries, in 3gp, mp4, webm order, and CREATOR reads them
 * back in that same order, so both sides must change together.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideosResult(
    @SerializedName("3gp")
    val v3gp: List<MediaEntity> = emptyList(),
    @SerializedName("mp4")
    val mp4: List<MediaEntity> = emptyList(),
    @SerializedName("webm")
    val webm: List<MediaEntity> = emptyList(),
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        v3gp.let {
            // The count comes first so the reader can size the list; an empty list writes only 0.
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        }
        mp4.let {
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        }
        webm.let {
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<VideosResult> {
        /**
         * Arguments are evaluated left to right, so counts 2, 0, 1 rebuild two 3gp entries, no mp4
         * entries and one webm entry.
         */
        override fun createFromParcel(parcel: Parcel) = VideosResult(
            List(parcel.readInt()) { MediaEntity.CREATOR.createFromParcel(parcel) },
            List(parcel.readInt()) { MediaEntity.CREATOR.createFromParcel(parcel) },
            List(parcel.readInt()) { MediaEntity.CREATOR.createFromParcel(parcel) },
        )

        override fun newArray(size: Int): Array<VideosResult?> {
            return arrayOfNulls(size)
        }
    }
}
