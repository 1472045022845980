/*
 * FollowListData holds one page of follow entries plus an optional total, mapped from JSON and
 * parcelled by hand. Items are written inline through FollowInfoItem's own methods, and that
 * layout is shared with FollowListResponse, which delegates to it.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Keep
data class FollowListData(
    @SerializedName("list")
    var list: List<FollowInfoItem>,
    @SerializedName("total")
    var total: Int? = null
) : Response(), Parcelable {

    /**
     * Layout is item count, each item's fields with no class name, then the total's flag and
     * value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = this.list
        parcel.writeInt(list.size)
        list.forEach {
            it.writeToParcel(parcel, flags)
        }
        // presence flag, followed by the value when present
        total.let { size ->
            if (size == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<FollowListData> {
        override fun createFromParcel(parcel: Parcel): FollowListData {
            val size = parcel.readInt()
            // The count read first sets both the capacity and how many entries are read, so it
            // must match the number written.
            val list = ArrayList<FollowInfoItem>(size)
            repeat(size) {
                list.add(FollowInfoItem.CREATOR.createFromParcel(parcel))
            }
            // For example, total 5 was written as ints 1 then 5 and reads back as 5, while null
            // was written as a single 0 and reads back as null.
            val total = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            return FollowListData(list, total)
        }

        override fun newArray(size: Int): Array<FollowListData?> {
            return arrayOfNulls(size)
        }
    }
}
