/*
 * Wraps an optional photo Uri so it can pass between Android components as a Parcelable.
 */
package com.cyviren.compass.feedback.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * 已选择照片
 */

data class SelectPhoto constructor(val photoUri: Uri?) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SelectPhoto> {
        override fun createFromParcel(source: Parcel): SelectPhoto {
            return SelectPhoto(source.readParcelable(SelectPhoto::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<SelectPhoto?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A null photoUri is written as a null marker, so createFromParcel rebuilds it as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(photoUri, flags)
    }
}
