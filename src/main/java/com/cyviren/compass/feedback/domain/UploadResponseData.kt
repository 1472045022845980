/*
 * Holds the file_id returned by an image upload and parcels it as a single int.
 */
package com.cyviren.compass.feedback.domain

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 图片上传网络请求返回数据.
 */

data class UploadResponseData constructor(
    @SerializedName("file_id")
    val fileId: Int) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UploadResponseData> {
        override fun createFromParcel(source: Parcel): UploadResponseData {
            // Reads the one int that writeToParcel writes; UploadResponse depends on this same
            // layout when it nests this object.
            return UploadResponseData(source.readInt())
        }

        override fun newArray(size: Int): Array<UploadResponseData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(fileId)
    }
}
