package com.jaldevel.drive.ui.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcels a placeholder int, then the uri, name, path and size; parseParcel reads them back in the
 * same order so reads and writes stay in step.
 */
class CopyFileInfo() : Parcelable {

    @JvmField
    var mCopyPath: String? = null
    @JvmField
    var mCopyFileSize: Long = 0L
    @JvmField
    var mCopyFileName: String? = null
    @JvmField
    var mUri: Uri? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
        Uri.writeToParcel(out, mUri)
        out.writeString(mCopyFileName)
        out.writeString(mCopyPath)
        out.writeLong(mCopyFileSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CopyFileInfo> = CopyFileInfoCreator()
    }

    class CopyFileInfoCreator : Parcelable.Creator<CopyFileInfo> {

        override fun createFromParcel(parcel: Parcel): CopyFileInfo {
            return parseParcel(parcel)
        }

        override fun newArray(size: Int): Array<CopyFileInfo?> {
            return newTypedArray(size)
        }

        fun parseParcel(parcel: Parcel): CopyFileInfo {
            // Reads what writeToParcel writes, in the same order; the two must stay paired.
            parcel.readInt()
            return CopyFileInfo().apply {
                mUri = Uri.CREATOR.createFromParcel(parcel)
                mCopyFileName = parcel.readString()
                mCopyPath = parcel.readString()
                mCopyFileSize = parcel.readLong()
            }
        }

        fun newTypedArray(size: Int): Array<CopyFileInfo?> {
            return arrayOfNulls(size)
        }

    }
}
