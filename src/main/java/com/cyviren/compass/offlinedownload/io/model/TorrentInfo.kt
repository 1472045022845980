/*
 * Carries a nullable list of torrent file entries, a sha1 string and three integer counts, named
 * for Gson by the @SerializedName keys, and moves them through an Android Parcel. writeToParcel
 * and CREATOR.createFromParcel must stay mirror images: a presence flag and size for the list, a
 * per-item null flag before each entry, then sha1 and the three ints in fixed order.
 */
package com.cyviren.compass.offlinedownload.io.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.offlinedownload.ui.io.model.TorrentFileInfo
import kotlin.jvm.JvmField

class TorrentInfo(
    @JvmField
    @SerializedName("file_info")
    var files: ArrayList<TorrentFileInfo?>? = null,

    @JvmField
    var sha1: String? = null,

    @JvmField
    @SerializedName("file_count")
    var fileCount: Int = 0,

    @JvmField
    @SerializedName("real_file_count")
    var realFileCount: Int = 0,

    @JvmField
    @SerializedName("in_bdyy")
    var inBdyy: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // Copying the mutable property into a local lets the compiler smart-cast it to non-null
        // below.
        val files: ArrayList<TorrentFileInfo?>? = files
        // Flag 0 means no list at all, so the reader restores null rather than an empty list; for
        // example, [a, null] is written as 1, 2, 1, a's fields, 0.
        if (files == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(files.size)
            files.forEach { item ->
                if (item == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    item.writeToParcel(dest, flags)
                }
            }
        }
        // These four writes must keep the same order as the reads in createFromParcel, or every
        // later value shifts.
        dest.writeString(sha1)
        dest.writeInt(fileCount)
        dest.writeInt(realFileCount)
        dest.writeInt(inBdyy)
    }

    companion object CREATOR : Parcelable.Creator<TorrentInfo> {
        override fun createFromParcel(parcel: Parcel): TorrentInfo {
            // A leading flag tells whether the list was written at all
            val files = if (parcel.readInt() == 0) {
                null
            } else {
                val filesSize: Int = parcel.readInt()
                val files = ArrayList<TorrentFileInfo?>(filesSize)
                repeat(filesSize) {
                    // Here "empty" means the writer saw a null item, not an entry with no content.
                    val isEmpty: Boolean = parcel.readInt() == 0
                    files.add(if (isEmpty) {
                        null
                    } else {
                        TorrentFileInfo.CREATOR.createFromParcel(parcel)
                    })
                }
                files
            }
            val sha1 = parcel.readString()
            val fileCount = parcel.readInt()
            val realFileCount = parcel.readInt()
            val inBdyy = parcel.readInt()
            return TorrentInfo(files, sha1, fileCount, realFileCount, inBdyy)
        }

        override fun newArray(size: Int): Array<TorrentInfo?> = arrayOfNulls(size)
    }

}
