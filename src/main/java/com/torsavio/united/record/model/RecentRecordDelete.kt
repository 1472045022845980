/*
 * Parcels a list of operation ids as a count followed by each id as a long. The creator rebuilds a
 * mutable list by reading that many longs.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable

data class RecentRecordDelete(
    val opIds: MutableList<Long>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // An empty list writes only the count 0, and the creator then returns an empty list.
        out.writeInt(opIds.size)
        opIds.forEach {
            out.writeLong(it)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentRecordDelete> = RecentRecordDeleteCreator()
    }

    class RecentRecordDeleteCreator : Parcelable.Creator<RecentRecordDelete> {
        override fun createFromParcel(parcel: Parcel): RecentRecordDelete {
            val size = parcel.readInt()
            val opIdList = mutableListOf<Long>()
            repeat(size) {
                opIdList.add(parcel.readLong())
            }
            return RecentRecordDelete(
                opIdList
            )
        }

        override fun newArray(size: Int): Array<RecentRecordDelete?> = arrayOfNulls(size)
    }
}
