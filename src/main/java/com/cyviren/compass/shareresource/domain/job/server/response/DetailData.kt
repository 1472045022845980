/*
 * Holds a paged list of share resource items with its total, current page and current count, taken
 * from the "total", "cur_page", "cur_count" and "list" keys, and carries it across a Parcel. The
 * three counters are written as bare ints, then the list as a 0/1 flag, a size and each item's
 * fields inline; createFromParcel reads them back in that exact order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class DetailData(
    @SerializedName("total")
    val total: Int,
    @SerializedName("cur_page")
    val curPage: Int,
    @SerializedName("cur_count")
    val curCount: Int,
    @SerializedName("list")
    val list: ArrayList<ShareResourceDataItem>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The counters are non-null Ints, so no presence flag is written for them.
        parcel.writeInt(total)
        parcel.writeInt(curPage)
        parcel.writeInt(curCount)
        // For total 10, curPage 1, curCount 2 and two items, the parcel holds 10, 1, 2, 1, 2,
        // item, item.
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<DetailData> {
        override fun createFromParcel(parcel: Parcel): DetailData {
            val total = parcel.readInt()
            val curPage = parcel.readInt()
            val curCount = parcel.readInt()
            val list = if (parcel.readInt() == 0) {
                null
            } else {
                val listSize = parcel.readInt()
                ArrayList<ShareResourceDataItem>(listSize).apply {
                    for (i in 0 until listSize) {
                        add(
                            ShareResourceDataItem.CREATOR.createFromParcel(parcel)
                        )
                    }
                }
            }
            return DetailData(total, curPage, curCount, list)
        }
        override fun newArray(size: Int): Array<DetailData?> {
            return arrayOfNulls(size)
        }
    }
}
