/*
 * Carries the tag id and tag type from a server reply, parsed by Gson and typed as a Response.
 * Only these two fields go into the Parcel.
 */
package com.cyviren.compass.cloudimage.tag.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 图像标签响应
 */
data class ImageTagResponse(
    @SerializedName("tag_id") val tagId: Long = -1,
    @SerializedName("tag_type") val tagType: Int = 0,
) : Response(), Parcelable {
    /**
     * Reads a long and then an int, the same order writeToParcel uses. Nothing from the Response
     * base is read back.
     */
    constructor(parcel: Parcel) : this(
        tagId = parcel.readLong(),
        tagType = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(tagId)
        writeInt(tagType)
    }

    companion object {
        /**
         * Android finds the creator through this static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTagResponse> = ImageTagResponseCreator()
    }

    class ImageTagResponseCreator : Parcelable.Creator<ImageTagResponse> {
        override fun createFromParcel(parcel: Parcel): ImageTagResponse {
            return ImageTagResponse(parcel)
        }

        override fun newArray(size: Int): Array<ImageTagResponse?> {
            return arrayOfNulls(size)
        }
    }
}
