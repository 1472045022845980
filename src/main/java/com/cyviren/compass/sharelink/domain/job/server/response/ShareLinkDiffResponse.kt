/*
 * Carries one page of share-link changes from the server, filled by Gson through the serialized
 * names, and lets it cross processes as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must use the same order: cursor, the hasMore flag, a list-present flag, then the size and each
 * record.
 */
package com.cyviren.compass.sharelink.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ShareLinkDiffResponse(
    @SerializedName("cursor")
    val cursor: Long = 0,
    @SerializedName("has_more")
    val hasMore: Boolean = false,
    @SerializedName("record_list")
    val recordList: List<ShareLinkResponse>? = null
) : Response(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(cursor)
        parcel.writeInt(if (hasMore) 1 else 0)
        // A leading 1 or 0 keeps null apart from empty: a null list writes 0 and reads back as
        // null, while an empty list writes 1 and size 0 and reads back as an empty list.
        recordList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Each record writes itself here and is read back through ShareLinkResponse.CREATOR,
            // so the two must agree on layout.
            it.forEach { record -> record.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ShareLinkDiffResponse> {
        override fun createFromParcel(parcel: Parcel): ShareLinkDiffResponse {
            val cursor = parcel.readLong()
            val hasMore = parcel.readInt() != 0
            var shareList: MutableList<ShareLinkResponse>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                shareList = ArrayList(size)
                for (i in 0 until size) {
                    shareList.add(ShareLinkResponse.CREATOR.createFromParcel(parcel))
                }
            }
            return ShareLinkDiffResponse(cursor, hasMore, shareList)
        }

        override fun newArray(size: Int): Array<ShareLinkDiffResponse?> {
            return arrayOfNulls(size)
        }
    }
}
