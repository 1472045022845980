/*
 * Holds the optional item list from the "movie" key and writes it to a Parcel as a 0/1 presence
 * flag, a size, then each ShareResourceDataItem's fields inline. createFromParcel mirrors that
 * order, using the flag to restore null and the size to know how many items to read.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class HotResourcesDetail(
    @SerializedName("movie")
    val movie: List<ShareResourceDataItem>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (movie == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(movie.size)
            movie.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<HotResourcesDetail> {
        override fun createFromParcel(parcel: Parcel): HotResourcesDetail {
            val movie = if (parcel.readInt() == 0) {
                null
            } else {
                val movieSize = parcel.readInt()
                // Items are read with ShareResourceDataItem.CREATOR directly because writeToParcel
                // wrote no class name for them; an empty list comes back as an empty ArrayList,
                // not null.
                ArrayList<ShareResourceDataItem>(movieSize).apply {
                    for (i in 0 until movieSize) {
                        add(
                            ShareResourceDataItem.CREATOR.createFromParcel(parcel)
                        )
                    }
                }
            }
            return HotResourcesDetail(movie)
        }
        override fun newArray(size: Int): Array<HotResourcesDetail?> {
            return arrayOfNulls(size)
        }
    }
}
