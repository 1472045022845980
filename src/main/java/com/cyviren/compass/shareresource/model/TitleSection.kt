/*
 * A title with an optional description that travels in a Parcel, written and read in the same
 * order, title first.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class TitleSection(val title: String, val desc: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
    }

    companion object CREATOR : Parcelable.Creator<TitleSection> {
        override fun createFromParcel(parcel: Parcel): TitleSection {
            // The title is read with !!, so a parcel carrying a null title throws here.
            return TitleSection(parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<TitleSection?> {
            return arrayOfNulls(size)
        }
    }
}
