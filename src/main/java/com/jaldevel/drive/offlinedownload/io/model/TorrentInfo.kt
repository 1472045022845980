/*
 * Holds a file list, a sha1 and three counts, read from JSON through the Gson names in
 * @SerializedName, and copies them into an Android Parcel and back. writeToParcel and
 * TorrentInfoCreator.createFromParcel must keep the same order: a presence flag for the list, its
 * size, a presence flag before each entry, then sha1, fileCount, realFileCount and inBdyy.
 */
package com.jaldevel.drive.offlinedownload.io.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.offlinedownload.ui.io.model.TorrentFileInfo
import com.google.gson.annotations.SerializedName

class TorrentInfo(
    @SerializedName("file_info")
    var files: ArrayList<TorrentFileInfo?>? = null,

    var sha1: String? = null,

    @SerializedName("file_count")
    var fileCount: Int = 0,

    @SerializedName("real_file_count")
    var realFileCount: Int = 0,

    @SerializedName("in_bdyy")
    var inBdyy: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading 0 marks a null list and 1 a present one, and createFromParcel reads this flag
        // first. For the list [a, null], the stream is 1, 2, 1, a's fields, 0.
        if (files == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(files!!.size)
            for (info in files!!) {
                if (info == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    info.writeToParcel(dest, flags)
                }
            }
        }
        dest.writeString(sha1)
        dest.writeInt(fileCount)
        dest.writeInt(realFileCount)
        dest.writeInt(inBdyy)
    }

    class TorrentInfoCreator : Parcelable.Creator<TorrentInfo> {

        override fun createFromParcel(parcel: Parcel): TorrentInfo {
            val files: ArrayList<TorrentFileInfo?>?
            if (parcel.readInt() == 0) {
                files = null
            } else {
                val length = parcel.readInt()
                files = ArrayList(length)
                for (i in 0 until length) {
                    if (parcel.readInt() == 0) {
                        files.add(null)
                    } else {
                        // TorrentFileInfo.CREATOR reads each entry's fields straight from the same
                        // parcel, so they must match what TorrentFileInfo.writeToParcel wrote.
                        files.add(TorrentFileInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val sha1 = parcel.readString()
            val fileCount = parcel.readInt()
            val realFileCount = parcel.readInt()
            val inBdyy = parcel.readInt()
            return TorrentInfo(files, sha1, fileCount, realFileCount, inBdyy)
        }

        override fun newArray(size: Int): Array<TorrentInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TorrentInfo> = TorrentInfoCreator()
    }
}
