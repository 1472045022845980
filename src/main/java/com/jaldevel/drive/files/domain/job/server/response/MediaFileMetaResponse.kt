/*
 * Wraps a nullable list of MediaFileMetaInfo from the server and parcels it by hand. A leading
 * flag tells null (0) apart from present (1), and a count then precedes the items. Each item is
 * written inline through its own writeToParcel and read back through MediaFileMetaInfo.CREATOR.
 * Only info is written.
 */
package com.jaldevel.drive.files.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class MediaFileMetaResponse(
    @SerializedName("info")
    val info: List<MediaFileMetaInfo>? = null
) : Response(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val list = this.info
        // An empty list writes 1 then 0, so it comes back as an empty list rather than null.
        if (list == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(list.size)
            for (item in list) {
                // Items are written without a class name, so the reader must know they are
                // MediaFileMetaInfo.
                item.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field the Parcel framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<MediaFileMetaResponse> {
        override fun createFromParcel(source: Parcel): MediaFileMetaResponse {
            val list: List<MediaFileMetaInfo>?
            if (source.readInt() == 0) {
                list = null
            } else {
                // The count sets the list capacity and the number of item reads, which consume the
                // parcel in write order.
                val count = source.readInt()
                val items = ArrayList<MediaFileMetaInfo>(count)
                for (index in 0 until count) {
                    items.add(MediaFileMetaInfo.CREATOR.createFromParcel(source))
                }
                list = items
            }
            return MediaFileMetaResponse(list)
        }

        override fun newArray(size: Int): Array<MediaFileMetaResponse?> {
            return arrayOfNulls(size)
        }
    }
}
