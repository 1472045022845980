/*
 * Wraps an optional TorrentCopyData and a server file name and parcels them. An int flag lets a
 * missing data object come back as null.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("TorrentCopyResponse")
class TorrentCopyResponse(
    @SerializedName("data") val data: TorrentCopyData?,
    var serverFileName: String? = ""
) : Response(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 0 means no data follows and flag 1 means TorrentCopyData's fields follow. For
        // example, null data with name "a" writes 0 and then "a".
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
        dest.writeString(serverFileName)
    }

    companion object CREATOR : Parcelable.Creator<TorrentCopyResponse> {
        override fun createFromParcel(parcel: Parcel): TorrentCopyResponse {
            return TorrentCopyResponse(parcel)
        }

        override fun newArray(size: Int): Array<TorrentCopyResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Must read in the order writeToParcel wrote: flag, optional data, then name. The name may
     * come back null, unlike the empty default in the primary constructor.
     */
    private constructor(parcel: Parcel) : this(
        data = parcel.run { if (readInt() == 0) null else TorrentCopyData.CREATOR.createFromParcel(parcel) },
        serverFileName = parcel.readString()
    )
}
