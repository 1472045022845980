/*
 * Holds a server reply made of an optional list of OperationEntry items and three integer
 * settings, mapped from JSON keys through Gson annotations, and lets it travel between Android
 * components as a Parcel. A Parcel carries no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.cyviren.compass.home.homecard.server.response

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.home.homecard.domain.OperationEntry
import com.google.gson.annotations.SerializedName

data class OperationEntryResponse(
    @SerializedName("group")
    val group: List<OperationEntry>? = null,
    @SerializedName("time_range")
    val timeRange: Int = 1,
    @SerializedName("frequency")
    val frequency: Int = 1,
    @SerializedName("protect_times")
    val protectTimes: Int = 1
): Parcelable
{
    // A list is stored as a presence flag, then its size and its items
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            ArrayList<OperationEntry>(size).apply {
                repeat(size) { add(OperationEntry.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()) {

    }

    // The write order is a presence flag, then the size and entries if present, then timeRange,
    // frequency and protectTimes. For example, a two-item group with all ints at 1 writes 1, 2,
    // entry, entry, 1, 1, 1, and a null group writes 0, 1, 1, 1.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (group == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(group.size)
            for (entry in group) {
                entry.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(timeRange)
        parcel.writeInt(frequency)
        parcel.writeInt(protectTimes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OperationEntryResponse> {
        override fun createFromParcel(parcel: Parcel): OperationEntryResponse {
            return OperationEntryResponse(parcel)
        }

        override fun newArray(size: Int): Array<OperationEntryResponse?> {
            return arrayOfNulls(size)
        }
    }

}
