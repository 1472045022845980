/*
 * Holds data for one section of recent items and parcels its five fields in declaration order. The
 * creator reads them back in that same order and with the same types.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable

class RecentExtraInfo(
    val sectionId: Long,
    val sectionCTime: Long,
    val sectionDate: Int,
    var sectionSize: Int,
    var jumpMore: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(sectionId)
        out.writeLong(sectionCTime)
        out.writeInt(sectionDate)
        out.writeInt(sectionSize)
        // The parcel stores the boolean as an int, and createFromParcel reads any nonzero value as
        // true.
        out.writeInt(if (jumpMore) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentExtraInfo> = RecentExtraInfoCreator()
    }

    class RecentExtraInfoCreator : Parcelable.Creator<RecentExtraInfo> {
        override fun createFromParcel(parcel: Parcel): RecentExtraInfo {
            return RecentExtraInfo(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RecentExtraInfo?> = arrayOfNulls(size)
    }
}
