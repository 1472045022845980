/*
 * Describes one episode of a series for the UI and lets it cross a Parcel. writeToParcel and
 * createFromParcel must keep the same order: four strings, two booleans as ints, the fsId long,
 * three strings, seriesNumber, then isCurrentPlayingItem. Changing one side alone shifts every
 * later read.
 */
package com.cyviren.compass.shareresource.ui.state

import android.os.Parcel
import android.os.Parcelable

data class SeriesUiItemState(
    val coverUrl: String,
    val title: String,
    val duration: String,
    val size: String = "",
    val showCheck: Boolean = false,
    var selected: Boolean = true,
    val fsId: Long,
    val path: String,
    val dLink: String,
    val md5: String,
    val seriesNumber: Int,
    @Transient var isCurrentPlayingItem: Boolean = false
): Parcelable {
    companion object CREATOR : Parcelable.Creator<SeriesUiItemState> {
        override fun createFromParcel(parcel: Parcel): SeriesUiItemState {
            return SeriesUiItemState(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<SeriesUiItemState?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 0 means no file descriptors are among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverUrl)
        parcel.writeString(title)
        parcel.writeString(duration)
        parcel.writeString(size)
        parcel.writeInt(if (showCheck) 1 else 0)
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeLong(fsId)
        parcel.writeString(path)
        parcel.writeString(dLink)
        parcel.writeString(md5)
        parcel.writeInt(seriesNumber)
        parcel.writeInt(if (isCurrentPlayingItem) 1 else 0)
    }
}
