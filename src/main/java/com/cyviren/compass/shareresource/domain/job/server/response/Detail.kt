/*
 * Holds one page of share resource items from "detail", an optional second item list from
 * "area_detail", a total count and a page token, and flattens all four into a Parcel.
 * writeToParcel and createFromParcel use the same order: detail flag and list, hollyWoodDetail
 * flag and list, totalNum flag and value, then pageToken. Each list is a count followed by each
 * ShareResourceDataItem's fields written inline.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class Detail(
    @SerializedName("detail")
    var detail: List<ShareResourceDataItem>?,
    @SerializedName("area_detail")
    val hollyWoodDetail: List<ShareResourceDataItem>? = null,
    @SerializedName("total")
    val totalNum: Int?,
    @SerializedName("page_token")
    val pageToken: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // detail is a var, so it is copied to a local to let the null check smart-cast and to
        // write one consistent reference.
        val detail = this.detail
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // With two items, hollyWoodDetail null, totalNum 5 and a page token, the parcel holds
            // 1, 2, item, item, 0, 1, 5, then the token string.
            dest.writeInt(detail.size)
            detail.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (hollyWoodDetail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(hollyWoodDetail.size)
            hollyWoodDetail.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (totalNum == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalNum)
        }
        // writeString accepts null, so pageToken needs no flag, and readString gives null back.
        dest.writeString(pageToken)
    }
    companion object CREATOR : Parcelable.Creator<Detail> {
        override fun createFromParcel(parcel: Parcel): Detail {
            val detail = if (parcel.readInt() == 0) {
                null
            } else {
                val detailSize = parcel.readInt()
                ArrayList<ShareResourceDataItem>(detailSize).apply {
                    for (i in 0 until detailSize) {
                        add(
                            ShareResourceDataItem.CREATOR.createFromParcel(parcel)
                        )
                    }
                }
            }
            val hollyWoodDetail = if (parcel.readInt() == 0) {
                null
            } else {
                val hollyWoodDetailSize = parcel.readInt()
                ArrayList<ShareResourceDataItem>(hollyWoodDetailSize).apply {
                    for (i in 0 until hollyWoodDetailSize) {
                        add(
                            ShareResourceDataItem.CREATOR.createFromParcel(parcel)
                        )
                    }
                }
            }
            // The flag lets a null totalNum be told apart from a stored value such as 0.
            val totalNum = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val pageToken = parcel.readString()
            return Detail(detail, hollyWoodDetail, totalNum, pageToken)
        }
        override fun newArray(size: Int): Array<Detail?> {
            return arrayOfNulls(size)
        }
    }
}
