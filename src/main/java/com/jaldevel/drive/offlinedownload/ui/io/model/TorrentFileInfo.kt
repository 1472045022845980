/*
 * Holds a file name and a size that Gson fills from JSON, with the name under the key file_name,
 * and that can be written to and rebuilt from a Parcel.
 */
package com.jaldevel.drive.offlinedownload.ui.io.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TorrentFileInfo(@SerializedName("file_name") val fileName: String, val size: Long) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeLong(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TorrentFileInfo> = object : Parcelable.Creator<TorrentFileInfo> {
            override fun createFromParcel(parcelIn: Parcel): TorrentFileInfo {
                // Reads the fields in the order writeToParcel wrote them, string then long; the !!
                // throws if the parcel held a null name.
                return TorrentFileInfo(parcelIn.readString()!!, parcelIn.readLong())
            }

            override fun newArray(size: Int): Array<TorrentFileInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
