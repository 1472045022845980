/*
 * Parcels a section heading as two strings, title and then the optional desc, which are read back
 * in the same order.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class TitleSection(
    val title: String,
    val desc: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    class TitleSectionCreator : Parcelable.Creator<TitleSection> {
        override fun createFromParcel(parcel: Parcel): TitleSection {
            // title is forced non-null with !!, while desc is read as-is. A null desc written by
            // writeString therefore comes back as null.
            return TitleSection(
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TitleSection?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TitleSection> = TitleSectionCreator()
    }
}
