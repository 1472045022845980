/*
 * Holds one operation id with its list of fs ids, mapped by Gson from the JSON keys op_id and
 * fs_ids, and moves it across Android parcels. writeToParcel and the nested creator must keep the
 * same order: the op id, then the list length, then each fs id.
 */
package com.torsavio.united.record.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeleteOpIdsWithFsIdsItem(
    @SerializedName("op_id")
    val opId: Long,
    @SerializedName("fs_ids")
    val fsIds: List<Long>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(opId)
        // The length prefix tells createFromParcel how many longs follow, so opId 5 with fsIds [7,
        // 9] is written as 5, 2, 7, 9.
        out.writeInt(fsIds.size)
        fsIds.forEach {
            out.writeLong(it)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DeleteOpIdsWithFsIdsItem> = DeleteOpIdsWithFsIdsItemCreator()
    }

    class DeleteOpIdsWithFsIdsItemCreator : Parcelable.Creator<DeleteOpIdsWithFsIdsItem> {
        override fun createFromParcel(parcel: Parcel): DeleteOpIdsWithFsIdsItem {
            val opId = parcel.readLong()
            val size = parcel.readInt()
            val fsIds = mutableListOf<Long>()
            repeat(size) {
                fsIds.add(parcel.readLong())
            }
            return DeleteOpIdsWithFsIdsItem(opId, fsIds)
        }

        override fun newArray(size: Int): Array<DeleteOpIdsWithFsIdsItem?> = arrayOfNulls(size)

    }
}
