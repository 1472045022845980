/*
 * Pairs a name with an email address, and writes both strings to a Parcel in that order; the
 * creator reads them back in the same order.
 */
package com.cyviren.compass.sharelink.model

import android.os.Parcel
import android.os.Parcelable

data class EmailContact(
    private val name: String,
    val email: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmailContact> = EmailContactCreator()
    }

    class EmailContactCreator : Parcelable.Creator<EmailContact> {
        /**
         * Both reads are asserted non-null, so a null string in the parcel throws instead of
         * building a contact.
         */
        override fun createFromParcel(parcel: Parcel) = EmailContact(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<EmailContact>(size)
    }
}
