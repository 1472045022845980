/*
 * Holds one page of follow entries plus an optional total, parsed by Gson and made Parcelable.
 * writeToParcel writes the list size, then each item in turn, then a presence flag for total. The
 * private constructor reads that same sequence back, so both must change together.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

data class FollowListData(
    @SerializedName("list")
    var list: MutableList<FollowInfoItem>,
    @SerializedName("total")
    var total: Int? = null
) : Response(), Parcelable {
    companion object CREATOR : Parcelable.Creator<FollowListData> {
        override fun createFromParcel(parcel: Parcel): FollowListData {
            return FollowListData(parcel)
        }

        override fun newArray(size: Int): Array<FollowListData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * For example, two items with total 7 are read as 2, item, item, 1, 7. A flag of 0 gives a
     * null total and reads nothing more.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            ArrayList<FollowInfoItem>(size).apply {
                repeat(size) {
                    add(FollowInfoItem.CREATOR.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(list) {
            parcel.writeInt(size)
            forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // 空值只写入标记 0，否则写入标记 1 和数值
        val total = total
        if (total == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(total)
        }
    }
}
