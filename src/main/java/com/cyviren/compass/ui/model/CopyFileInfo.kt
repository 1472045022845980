/*
 * CopyFileInfo carries a file's Uri, name, path and size between components as a Parcelable.
 * writeToParcel writes a leading int and then the four fields. createFromParcel reads that int,
 * discards it and reads the fields back in the same order. Android finds the companion CREATOR
 * when it rebuilds the object.
 */
package com.cyviren.compass.ui.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class CopyFileInfo() : Parcelable {
    @JvmField
    var mUri: Uri? = null
    @JvmField
    var mCopyFileName: String? = null
    @JvmField
    var mCopyPath: String? = null
    @JvmField
    var mCopyFileSize: Long = 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The reader drops this int unread, so it must be added or removed on both sides together.
        out.writeInt(1)
        // The static Uri.writeToParcel accepts a null Uri, and the reader restores it through
        // Uri.CREATOR.
        Uri.writeToParcel(out, mUri)
        out.writeString(mCopyFileName)
        out.writeString(mCopyPath)
        out.writeLong(mCopyFileSize)
    }

    class CopyFileInfoCreator : Parcelable.Creator<CopyFileInfo> {
        /**
         * Reads back the values that writeToParcel writes; the two must stay in step, or any
         * later reads from the same parcel start at the wrong position.
         */
        override fun createFromParcel(parcel: Parcel): CopyFileInfo {
            parcel.readInt()
            return CopyFileInfo().apply {
                mUri = Uri.CREATOR.createFromParcel(parcel)
                mCopyFileName = parcel.readString()
                mCopyPath = parcel.readString()
                mCopyFileSize = parcel.readLong()
            }
        }

        override fun newArray(size: Int): Array<CopyFileInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CopyFileInfo> = CopyFileInfoCreator()
    }
}
