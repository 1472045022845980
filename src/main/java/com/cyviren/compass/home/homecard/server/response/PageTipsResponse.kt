/*
 * Wraps PageTipsData with a display message and a newno string as a network Response. It is made
 * Parcelable by writing a presence flag and the nested data, then both strings, which the Parcel
 * constructor reads back in that same order.
 */
package com.cyviren.compass.home.homecard.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class PageTipsResponse(
    @SerializedName("data")
    val data: PageTipsData?,
    @SerializedName("show_msg")
    val showMsg: String? = "",
    @SerializedName("newno")
    val newNo: String? = ""
) : Response(), Parcelable {
    /**
     * The empty-string defaults apply only to Kotlin calls that omit these arguments. Here the
     * strings take whatever was written, so a null showMsg stays null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else PageTipsData.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
        parcel.writeString(showMsg)
        parcel.writeString(newNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageTipsResponse> {
        override fun createFromParcel(parcel: Parcel): PageTipsResponse {
            return PageTipsResponse(parcel)
        }

        override fun newArray(size: Int): Array<PageTipsResponse?> {
            return arrayOfNulls(size)
        }
    }

}
