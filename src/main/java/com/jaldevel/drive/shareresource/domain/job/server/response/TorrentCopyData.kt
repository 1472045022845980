/*
 * Holds a target file-system id and a path from a torrent copy reply, and parcels them as two
 * strings.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TorrentCopyData(
    @SerializedName("to_fsid") val toFsId: String,
    @SerializedName("path") val path: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toFsId)
        dest.writeString(path)
    }

    companion object CREATOR : Parcelable.Creator<TorrentCopyData> {
        override fun createFromParcel(parcel: Parcel): TorrentCopyData {
            return TorrentCopyData(parcel)
        }

        override fun newArray(size: Int): Array<TorrentCopyData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the strings in the same order writeToParcel wrote them, toFsId then path. If the
     * parcel gives back a null string, the !! throws NullPointerException.
     */
    private constructor(parcel: Parcel) : this(
        toFsId = parcel.readString()!!,
        path = parcel.readString()!!
    )
}
