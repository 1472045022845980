/*
 * Carries two lists of Category, years and types, through a Parcel. Each list is written as its
 * size followed by every element inline, and TagCreator reads them back in the same order.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class ShareResourceTag(
    val years: List<Category>,
    val types: List<Category>
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(years.size)
        years.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(types.size)
        types.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class TagCreator : Parcelable.Creator<ShareResourceTag> {
        override fun createFromParcel(parcel: Parcel): ShareResourceTag {
            // Each count tells how many inline Category records follow. With 2 years and 0 types,
            // the parcel holds 2, then two categories, then 0, and the types list comes back
            // empty.
            val yearsSize = parcel.readInt()
            val years = ArrayList<Category>(yearsSize)
            for (i in 0 until yearsSize) {
                years.add(Category.CREATOR.createFromParcel(parcel))
            }
            val typesSize = parcel.readInt()
            val types = ArrayList<Category>(typesSize)
            for (i in 0 until typesSize) {
                types.add(Category.CREATOR.createFromParcel(parcel))
            }
            return ShareResourceTag(years, types)
        }

        override fun newArray(size: Int): Array<ShareResourceTag?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareResourceTag> = TagCreator()
    }
}
