package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class Category(
    val name: String, val label: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            return Category(parcel)
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must match writeToParcel's order: name, then label. A null string in the parcel throws
     * a NullPointerException here.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    /**
     * Flatten this object in to a Parcel.
     *
     * @param    dest    The Parcel in which the object should be written.
     * @param    flags    Additional flags about how the object should be written.
     * May be 0 or [Parcelable.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The field order here is the parcel format; keep it in step with the private constructor.
        dest.writeString(name)
        dest.writeString(label)
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [writeToParcel], the
     * return value of this method must include the
     * [Parcelable.CONTENTS_FILE_DESCRIPTOR] bit in the
     * result.
     *
     * @return A bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    override fun describeContents(): Int {
        // No file descriptors are written.
        return 0
    }
}
