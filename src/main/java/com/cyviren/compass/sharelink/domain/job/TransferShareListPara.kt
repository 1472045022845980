/*
 * Carries the arguments of a share transfer (share id, uk, target path, async flag, fsid list and
 * ondup) as a Parcelable. writeToParcel writes the fields in a fixed order, and
 * TransferShareListParaCreator reads them back in that same order, so the two must always be
 * changed together.
 */
package com.cyviren.compass.sharelink.domain.job

import android.os.Parcel
import android.os.Parcelable

class TransferShareListPara(
    val shareId: String,
    val uk: String,
    val path: String,
    val async: Int,
    val fsidList: List<Long>,
    val ondup: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(shareId)
        out.writeString(uk)
        out.writeString(path)
        out.writeInt(async)
        // The count goes before the longs so that createFromParcel knows how many to read; an
        // empty list writes 0 and reads back as an empty list.
        out.writeInt(fsidList.size)
        for (item: Long in fsidList) {
            out.writeLong(item)
        }
        out.writeString(ondup)
    }

    class TransferShareListParaCreator : Parcelable.Creator<TransferShareListPara> {
        override fun createFromParcel(parcel: Parcel): TransferShareListPara {
            // The !! assertions below throw NullPointerException if any string slot in the parcel
            // holds null.
            val shareId: String? = parcel.readString()
            val uk: String? = parcel.readString()
            val path: String? = parcel.readString()
            val async: Int = parcel.readInt()
            val fsidListSize: Int = parcel.readInt()
            val fsidList: MutableList<Long> = ArrayList(fsidListSize)
            repeat(fsidListSize) {
                fsidList.add(parcel.readLong())
            }
            val ondup: String? = parcel.readString()
            return TransferShareListPara(
                shareId!!, uk!!, path!!, async, fsidList, ondup!!
            )
        }

        override fun newArray(size: Int): Array<TransferShareListPara?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferShareListPara> = TransferShareListParaCreator()
    }
}
