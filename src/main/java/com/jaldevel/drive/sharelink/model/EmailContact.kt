/*
 * Holds one email contact's name and address and makes it Parcelable, writing the name and then
 * the email, and reading them back in that order.
 */
package com.jaldevel.drive.sharelink.model

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * 邮箱联系人对象
 *
 */
data class EmailContact(
    /**
     * 邮箱联系人名称
     */
    private val name: String,

    /**
     * 邮箱联系人邮箱地址
     */
    val email: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EmailContact> = EmailContactCreator()
    }

    class EmailContactCreator : Parcelable.Creator<EmailContact> {
        override fun createFromParcel(parcel: Parcel): EmailContact = readEmailContact(parcel)

        fun readEmailContact(parcel: Parcel): EmailContact {
            // Both reads use !!, so a parcel that holds a null string at either position throws a
            // NullPointerException instead of building a contact.
            return EmailContact(
                name = parcel.readString()!!,
                email = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EmailContact?> = newEmailContactArray(size)

        fun newEmailContactArray(size: Int): Array<EmailContact?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returning 0 declares that the contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
    }
}
