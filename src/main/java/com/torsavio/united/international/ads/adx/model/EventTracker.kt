/*
 * Holds one tracker entry of an event code, a method code and a URL, filled by Gson and made
 * Parcelable. Both ints can be null, so each is written with its own presence marker. The creator
 * must read the marker and value pairs in exactly the order they were written.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EventTracker(
    @SerializedName("event")
    val event: Int?,
    @SerializedName("method")
    val method: Int?,
    @SerializedName("url")
    val url: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Marker 0 means null and no int follows; marker 1 means the value comes next, so event 3
        // writes 1 and then 3.
        if (this.event == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.event)
        }
        if (this.method == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.method)
        }
        dest.writeString(this.url)
    }

    /**
     * Parcel实现类
     *
     */
    class EventTrackerParcelCreator
    constructor() : Parcelable.Creator<EventTracker> {
        override fun createFromParcel(parcel: Parcel): EventTracker {
            // Kotlin evaluates arguments left to right, so the first marker and value pair fills
            // event and the second fills method. This matches the order in writeToParcel.
            val obj = EventTracker(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
            return obj
        }

        override fun newArray(size: Int): Array<EventTracker?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /** 实现Parcelable接口的CREATOR对象，从Parcel还原EventTracker  */
        @JvmField
        val CREATOR: Parcelable.Creator<EventTracker> = EventTrackerParcelCreator()
    }
}
