/*
 * Holds an upload response, adding the Gson-mapped data field to Response, and parcels itself by
 * delegating to UploadResponseData.
 */
package com.cyviren.compass.feedback.domain

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 图片上传网络请求响应.
 */

data class UploadResponse constructor(
    @SerializedName("data")
    val data: UploadResponseData) : Response(), Parcelable {

    companion object CREATOR : Parcelable.Creator<UploadResponse> {
        override fun createFromParcel(source: Parcel): UploadResponse {
            return UploadResponse(UploadResponseData.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<UploadResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only the nested data is written, in UploadResponseData's own format, so createFromParcel
     * must read it back through UploadResponseData.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        data.writeToParcel(dest, flags)
    }
}
