/*
 * Carries eight share-list parameters across Android Parcel boundaries. writeToParcel flattens the
 * fields and ShareListParaCreator rebuilds them, and CREATOR exposes that creator to the
 * framework. Parcel data is positional, so the read order in createFromParcel must match the write
 * order exactly.
 */
package com.cyviren.compass.sharelink.domain.job

import android.os.Parcel
import android.os.Parcelable

class ShareListPara(
    val shareId: String,
    val uk: String,
    val shortUrl: String,
    val page: Int,
    val num: Int,
    val root: Int,
    val dir: String,
    val scene: String = ""
) : Parcelable {
    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shareId)
        parcel.writeString(uk)
        parcel.writeString(shortUrl)
        parcel.writeInt(page)
        parcel.writeInt(num)
        parcel.writeInt(root)
        parcel.writeString(dir)
        parcel.writeString(scene)
    }

    class ShareListParaCreator : Parcelable.Creator<ShareListPara> {
        /**
         * Reads back in write order: three strings, three ints, then two strings. Each !! throws a
         * NullPointerException if a string slot comes back null.
         */
        override fun createFromParcel(parcel: Parcel): ShareListPara {
            return ShareListPara(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareListPara?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareListPara> = ShareListParaCreator()
    }
}
