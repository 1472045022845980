/*
 * Groups two Category lists, years and types, into one Parcelable so they can be passed together.
 * Each list is written as a count followed by its items, and CREATOR reads the whole years block
 * before the types block.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class ShareResourceTag(
    val years: List<Category>,
    val types: List<Category>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many Category records to read; an empty list
        // writes only 0.
        parcel.writeInt(years.size)
        years.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(types.size)
        types.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object CREATOR : Parcelable.Creator<ShareResourceTag> {
        override fun createFromParcel(parcel: Parcel): ShareResourceTag {
            val size = parcel.readInt()
            val mutableList = arrayListOf<Category>()
            for (i in 0 until size) {
                mutableList.add(Category.CREATOR.createFromParcel(parcel))
            }
            // type holds the count written for the types list, so a value of 3 leads to three
            // Category reads.
            val type = parcel.readInt()
            val mutableList2 = arrayListOf<Category>()
            for (i in 0 until type) {
                mutableList2.add(Category.CREATOR.createFromParcel(parcel))
            }
            return ShareResourceTag(
                mutableList,
                mutableList2
            )
        }

        override fun newArray(size: Int): Array<ShareResourceTag?> {
            return arrayOfNulls(size)
        }
    }
}
