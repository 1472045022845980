/*
 * Parcels a list of DeleteOpIdsWithFsIdsItem entries as the entry count, then each entry inline in
 * its own layout of op id, fs id count and fs ids. The creator reads the count and calls the item
 * creator that many times, and each nested read takes its fields in order.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable

data class RecentRecordDeleteWithFsIds(
    val opIds2FsIds: MutableList<DeleteOpIdsWithFsIdsItem>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(opIds2FsIds.size)
        // Entries are written inline with no null markers, which matches the direct CREATOR calls
        // on the read side.
        opIds2FsIds.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecentRecordDeleteWithFsIds> = RecentRecordDeleteWithFsIdsCreator()
    }

    class RecentRecordDeleteWithFsIdsCreator : Parcelable.Creator<RecentRecordDeleteWithFsIds> {
        override fun createFromParcel(parcel: Parcel): RecentRecordDeleteWithFsIds {
            val size = parcel.readInt()
            val opIds2FsIdsItem = mutableListOf<DeleteOpIdsWithFsIdsItem>()
            repeat(size) {
                opIds2FsIdsItem.add(DeleteOpIdsWithFsIdsItem.CREATOR.createFromParcel(parcel))
            }
            return RecentRecordDeleteWithFsIds(
                opIds2FsIdsItem
            )
        }

        override fun newArray(size: Int): Array<RecentRecordDeleteWithFsIds?> = arrayOfNulls(size)
    }
}
