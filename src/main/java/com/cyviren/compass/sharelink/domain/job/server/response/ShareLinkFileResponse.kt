/*
 * Holds one file id from a share-link response and turns it into database row values or a Parcel.
 * toContentValues pairs the file id with a share id under ShareLinkFileContract columns, while the
 * parcel holds only the single long fsId.
 */
package com.cyviren.compass.sharelink.domain.job.server.response

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.sharelink.model.ShareLinkFileContract
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.ContentValues
import com.torsavio.kotlin.extension.Tag

@Tag("ShareLinkFileResponse")
class ShareLinkFileResponse(
    @SerializedName("fs_id")
    val fsId: Long = 0
) : Parcelable {
    /**
     * The response carries no share id of its own, so the caller passes the owning share's id to
     * fill the SHARE_ID column.
     */
    fun toContentValues(shareId: Long): ContentValues = ContentValues {
        ShareLinkFileContract.FS_ID - fsId
        ShareLinkFileContract.SHARE_ID - shareId
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(fsId)
    }

    companion object CREATOR : Parcelable.Creator<ShareLinkFileResponse> {
        override fun createFromParcel(parcel: Parcel): ShareLinkFileResponse {
            return ShareLinkFileResponse(parcel.readLong())
        }

        override fun newArray(size: Int): Array<ShareLinkFileResponse?> = arrayOfNulls(size)
    }
}
