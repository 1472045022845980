/*
 * Category is a parcelable name and label pair that Android can copy between components by writing
 * and reading both strings in one fixed order.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class Category(
    val name: String,
    val label: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            // Fields are read back in the order writeToParcel wrote them, and each read must yield
            // a non-null string or the !! throws.
            return Category(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
