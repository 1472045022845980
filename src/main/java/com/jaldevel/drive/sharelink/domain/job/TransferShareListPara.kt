/*
 * Holds the parameters for transferring selected files out of a share, including a list of file
 * ids, and serialises them as a Parcelable.
 */
package com.jaldevel.drive.sharelink.domain.job

import android.os.Parcel
import android.os.Parcelable

class TransferShareListPara(
    val shareId: String, val uk: String, val path: String,
    val async: Int, val fsidList: MutableList<Long>, val ondup: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(shareId)
            writeString(uk)
            writeString(path)
            writeInt(async)
            // The list is written as a count followed by each id, so the reader knows how many
            // longs to consume; for example, ids [7, 9] write 2, 7, 9 before ondup.
            writeInt(fsidList.size)
            fsidList.forEach {
                writeLong(it)
            }
            writeString(ondup)
        }
    }

    companion object CREATOR : Parcelable.Creator<TransferShareListPara> {

        /**
         * Reads must follow the exact order of writeToParcel, since a Parcel keeps no field names.
         */
        override fun createFromParcel(parcel: Parcel): TransferShareListPara {
            val shareId = parcel.readString()!!
            val uk = parcel.readString()!!
            val path = parcel.readString()!!
            val async = parcel.readInt()
            val size = parcel.readInt()
            // Builds a new mutable list from the counted ids; with a count of zero the list stays
            // empty and ondup is the next value read.
            val fsIds = mutableListOf<Long>()
            repeat(size) {
                fsIds.add(parcel.readLong())
            }
            val ondup = parcel.readString()!!
            return TransferShareListPara(shareId, uk, path, async, fsIds, ondup)
        }

        override fun newArray(size: Int): Array<TransferShareListPara?> {
            return arrayOfNulls(size)
        }
    }
}
