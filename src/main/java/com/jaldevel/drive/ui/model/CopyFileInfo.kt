package com.jaldevel.drive.ui.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcels only a placeholder int; parseParcel reads that one int back so reads and writes stay in
 * step, and returns an instance with default fields.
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
            // Consumes the single int written by writeToParcel; this read must stay paired with
            // that write.
            parcel.readInt()
            return CopyFileInfo()
        }

        fun newTypedArray(size: Int): Array<CopyFileInfo?> {
            return arrayOfNulls(size)
        }

    }
}
