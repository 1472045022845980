/*
 * Holds a target URL and an optional list of click tracker URLs, filled by Gson. It is parcelled
 * as one string followed by one string list, read back in that order.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Link(
    @SerializedName("url")
    val url: String,
    @SerializedName("clicktrackers")
    val clickTrackers: List<String>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.url)
        // A null clickTrackers is written as a null list, and createStringArrayList returns null
        // for it, so null survives the round trip as null, not as an empty list.
        dest.writeStringList(this.clickTrackers)
    }

    /**
     * Parcel实现类
     *
     */
    class LinkParcelCreator
    constructor() : Parcelable.Creator<Link> {
        override fun createFromParcel(parcel: Parcel): Link {
            val obj = Link(
                parcel.readString()!!,
                parcel.createStringArrayList()
            )
            return obj
        }

        override fun newArray(size: Int): Array<Link?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /** 实现Parcelable接口的CREATOR对象，从Parcel还原Link  */
        @JvmField
        val CREATOR: Parcelable.Creator<Link> = LinkParcelCreator()
    }
}
