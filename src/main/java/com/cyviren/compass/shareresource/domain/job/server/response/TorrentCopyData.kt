/*
 * Holds the target file-system id and the path of a torrent copy, filled by Gson from the to_fsid
 * and path keys, and parcels both as two strings in field order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TorrentCopyData(
    @SerializedName("to_fsid")
    val toFsId: String,
    @SerializedName("path")
    val path: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(toFsId)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TorrentCopyData> {
        override fun createFromParcel(parcel: Parcel): TorrentCopyData {
            // Reads in the order written; the !! throws if either string comes back null.
            return TorrentCopyData(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TorrentCopyData?> {
            return arrayOfNulls(size)
        }
    }
}
