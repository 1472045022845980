/*
 * Carries a torrent entry's file name, read by Gson from the JSON key file_name, and its size in
 * bytes, and can be passed as a Parcelable. writeToParcel writes the name and then the size, and
 * the nested creator reads them back in that same order.
 */
package com.cyviren.compass.offlinedownload.ui.io.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TorrentFileInfo(
    @SerializedName("file_name") @JvmField val fileName: String, @JvmField val size: Long,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileName)
        out.writeLong(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TorrentFileInfo> = TorrentFileInfoCreator()
    }

    internal class TorrentFileInfoCreator : Parcelable.Creator<TorrentFileInfo> {

        override fun createFromParcel(parcel: Parcel): TorrentFileInfo {
            // The reads must follow the write order in writeToParcel, and the !! throws if the
            // parcel holds a null name.
            return TorrentFileInfo(parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<TorrentFileInfo?> {
            return arrayOfNulls(size)
        }

    }

}
