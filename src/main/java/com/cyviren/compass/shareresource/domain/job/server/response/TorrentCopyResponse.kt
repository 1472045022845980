/*
 * Carries a torrent copy reply, made of an optional TorrentCopyData plus a locally settable
 * serverFileName, and writes both to a Parcel. The layout is a presence flag, then the data if the
 * flag is 1, then the name string.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.torsavio.kotlin.extension.Tag

@Tag("TorrentCopyResponse")
class TorrentCopyResponse(
    @SerializedName("data")
    val data: TorrentCopyData?,
    var serverFileName: String? = ""
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        // Written after the data so the creator, which evaluates its arguments left to right,
        // reads the flag and data first and the name last; a null name comes back as null.
        parcel.writeString(serverFileName)
    }


    companion object CREATOR : Parcelable.Creator<TorrentCopyResponse> {
        override fun createFromParcel(parcel: Parcel): TorrentCopyResponse {
            val exits = parcel.readInt()
            return TorrentCopyResponse(
                if (exits == 0) {
                    null
                } else {
                    TorrentCopyData.createFromParcel(parcel)
                },
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TorrentCopyResponse?> {
            return arrayOfNulls(size)
        }
    }
}
