/*
 * Wraps a list of RecentlyWatchedVideo under a changeable section name for the Section widget and
 * parcels it. getChildList returns the backing list itself with no cap on size, unlike
 * RecentImagesSection. The parcel holds the item count, each video through its own writeToParcel,
 * and then the name, and the creator reads them back in that order.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.united.record.widget.Section

class RecentlyVideoSection(
    private val recentlyWatchedVideo: MutableList<RecentlyWatchedVideo>,
    var sectionName: String
) : Section<RecentlyWatchedVideo>, Parcelable {

    override fun getChildList(): List<RecentlyWatchedVideo> {
        return recentlyWatchedVideo
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        recentlyWatchedVideo.also { list ->
            out.writeInt(list.size)
            list.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(sectionName)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentlyVideoSection> = RecentlyVideoSectionCreator()
    }

    class RecentlyVideoSectionCreator : Parcelable.Creator<RecentlyVideoSection> {
        override fun createFromParcel(parcel: Parcel): RecentlyVideoSection {
            val size = parcel.readInt()
            val itemList = mutableListOf<RecentlyWatchedVideo>()
            repeat(size) {
                // Each video is read straight through its creator, because writeToParcel wrote the
                // videos inline with no null markers.
                itemList.add(RecentlyWatchedVideo.CREATOR.createFromParcel(parcel))
            }
            return RecentlyVideoSection(
                itemList,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RecentlyVideoSection?> = arrayOfNulls(size)
    }
}
