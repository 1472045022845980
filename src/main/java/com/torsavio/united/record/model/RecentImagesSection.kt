/*
 * Groups recent media items under a named section for the Section widget contract and parcels
 * them. The parcel holds the item count, then each item inline, then the name and id, and the
 * creator reads them in that order, so a change on one side must be made on the other.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable
import com.torsavio.united.record.widget.Section

class RecentImagesSection(
    val rawChildList: MutableList<RecentMediaDataItem>,
    val sectionName: String,
    val sectionId: Long
) : Section<RecentMediaDataItem>, Parcelable {

    // Only the first eight items are exposed as children
    override fun getChildList(): List<RecentMediaDataItem> {
        return rawChildList.take(8)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Every item is parcelled, not only the eight that getChildList returns, so the rebuilt
        // section keeps its full rawChildList.
        rawChildList.also { mediaList ->
            out.writeInt(mediaList.size)
            mediaList.forEach {
                it.writeToParcel(out, flags)
            }
        }
        out.writeString(sectionName)
        out.writeLong(sectionId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentImagesSection> = RecentImagesSectionCreator()
    }

    class RecentImagesSectionCreator : Parcelable.Creator<RecentImagesSection> {
        override fun createFromParcel(parcel: Parcel): RecentImagesSection {
            val mediaList = mutableListOf<RecentMediaDataItem>()
            parcel.readInt().also { listSize ->
                repeat(listSize) {
                    // Items were written through their own writeToParcel with no null marker, so
                    // each is read straight through the item creator.
                    mediaList.add(RecentMediaDataItem.CREATOR.createFromParcel(parcel))
                }
            }
            val sectionName = parcel.readString()
            val sectionId = parcel.readLong()
            return RecentImagesSection(mediaList, sectionName!!, sectionId)
        }

        override fun newArray(size: Int): Array<RecentImagesSection?> = arrayOfNulls(size)
    }
}
