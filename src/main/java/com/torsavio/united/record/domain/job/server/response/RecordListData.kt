/*
 * Holds one page of record changes that Gson fills from the JSON keys named in SerializedName, and
 * lets that page travel through an Android Parcel. writeToParcel writes the fields in declaration
 * order, and RecordListDataCreator reads them back in that same order, so the two must always be
 * changed together. Each nullable field is preceded by an int flag, 0 for null and 1 for present.
 * Each list also writes its size, then each item through the item's own writeToParcel, and the
 * items are read back through their CREATOR.
 */
package com.torsavio.united.record.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RecordListData constructor (
    @SerializedName("has_more")
    val hasMore: Boolean,
    @SerializedName("need_reset")
    val needReset: Boolean?,
    @SerializedName("next_cursor")
    val nextCursor: String,
    @SerializedName("recent_list")
    val recentRecordList: List<RecentRecord>?,
    @SerializedName("modify_list")
    val modifyRecordList: List<RecentRecord>?,
    @SerializedName("delete_list")
    val deleteRecordList: List<RecordIdResponse>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hasMore) 1 else 0)
        // The flag keeps null apart from false: a null needReset writes the single int 0, while
        // false writes 1 and then 0.
        if (needReset == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (needReset) 1 else 0)
        }
        parcel.writeString(nextCursor)
        if (recentRecordList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size tells the reader how many items to rebuild. An empty list writes 1 then 0
            // and reads back as an empty list, not as null.
            parcel.writeInt(recentRecordList.size)
            for (record in recentRecordList) {
                record.writeToParcel(parcel, flags)
            }
        }
        if (modifyRecordList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(modifyRecordList.size)
            for (record in modifyRecordList) {
                record.writeToParcel(parcel, flags)
            }
        }
        if (deleteRecordList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(deleteRecordList.size)
            for (response in deleteRecordList) {
                response.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class RecordListDataCreator : Parcelable.Creator<RecordListData> {
        override fun createFromParcel(parcel: Parcel): RecordListData {
            // The arguments are read in exactly the order writeToParcel wrote them, and any
            // mismatch shifts every later read. readString()!! throws a NullPointerException if
            // the cursor read back is null.
            return RecordListData(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else ArrayList<RecentRecord>().apply {
                    repeat(parcel.readInt()) {
                        add(RecentRecord.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<RecentRecord>().apply {
                    repeat(parcel.readInt()) {
                        add(RecentRecord.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<RecordIdResponse>().apply {
                    repeat(parcel.readInt()) {
                        add(RecordIdResponse.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<RecordListData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordListData> = RecordListDataCreator()
    }
}
