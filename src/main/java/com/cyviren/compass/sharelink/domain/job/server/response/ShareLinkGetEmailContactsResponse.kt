/*
 * Wraps the server's email-contacts reply, in which the contact list arrives as a JSON string
 * inside the data field instead of as a JSON array. EmailContactsData and the outer response
 * parcel only that raw string. getContactList parses it into ContactItem values each time it is
 * called, using a new Gson instance. ContactItem and EmailItem each parcel their own fields in
 * declaration order.
 */
package com.cyviren.compass.sharelink.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e

@Tag("ShareLinkGetEmailContactsResponse")
class ShareLinkGetEmailContactsResponse(
    @SerializedName("data")
    val data: EmailContactsData?
) : Response(), Parcelable {

    /**
     * The "data" field; its contact list is a JSON string.
     */
    data class EmailContactsData(
        @SerializedName("item_list")
        val contactList: String = ""
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<EmailContactsData> {
            override fun createFromParcel(parcel: Parcel): EmailContactsData {
                return EmailContactsData(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<EmailContactsData?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(contactList)
        }
    }

    data class ContactItem(
        @SerializedName("value")
        val value: String,
        @SerializedName("c_time")
        val cTime: Long,
        @SerializedName("m_time")
        val mTime: Long
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<ContactItem> {
            override fun createFromParcel(parcel: Parcel): ContactItem {
                // Reads value, cTime and mTime in the order writeToParcel writes them; swapping
                // the two longs here would silently exchange creation and modification times.
                return ContactItem(parcel.readString()!!, parcel.readLong(), parcel.readLong())
            }

            override fun newArray(size: Int): Array<ContactItem?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(value)
            parcel.writeLong(cTime)
            parcel.writeLong(mTime)
        }
    }

    data class EmailItem(
        @SerializedName("value")
        val value: String
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<EmailItem> {
            override fun createFromParcel(parcel: Parcel): EmailItem {
                return EmailItem(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<EmailItem?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(value)
        }
    }

    /**
     * Returns null in three cases: data is absent, the contact string is empty, or parsing fails.
     * Otherwise it returns the list parsed from the string.
     */
    fun getContactList(): List<ContactItem>? {
        return data?.let {
            if (it.contactList.isNotEmpty()) {
                parseContactList(it.contactList)
            } else {
                null
            }
        }
    }

    private fun parseContactList(contactStr: String): List<ContactItem>? {
        return try {
            // The anonymous TypeToken subclass keeps the generic List<ContactItem> type at
            // runtime, so Gson builds ContactItem elements rather than generic maps.
            Gson().fromJson<List<ContactItem>>(contactStr, object : TypeToken<List<ContactItem>>() {}.type)
        } catch (exception: JsonParseException) {
            // Only JsonParseException and its subclasses are caught here. Each one is logged
            // through e and turned into null, so a caller cannot tell a malformed string from an
            // absent list.
            e(exception)
            null
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 or 1 marks whether data follows, and createFromParcel reads this flag first
        // before deciding whether to build EmailContactsData from the rest.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ShareLinkGetEmailContactsResponse> {
        override fun createFromParcel(parcel: Parcel): ShareLinkGetEmailContactsResponse {
            return ShareLinkGetEmailContactsResponse(
                if (parcel.readInt() == 0) null else EmailContactsData.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ShareLinkGetEmailContactsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
