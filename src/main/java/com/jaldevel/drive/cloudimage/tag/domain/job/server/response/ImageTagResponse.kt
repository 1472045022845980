/*
 * Holds a tag id and type parsed from server JSON. It is parcelled as a long followed by an int,
 * which the private creator reads back in the same order.
 */
package com.jaldevel.drive.cloudimage.tag.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * Both parameters have defaults, so a no-argument constructor exists, and missing JSON keys leave
 * tagId at -1 and tagType at 0.
 */
data class ImageTagResponse(
    @SerializedName("tag_id")
    val tagId: Long = -1,

    @SerializedName("tag_type")
    val tagType: Int = 0
) : Response(), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(tagId)
            writeInt(tagType)
        }
    }

    /** @notice Do not delete, the system will call this method. */
    private object ImageTagResponseCreator : Parcelable.Creator<ImageTagResponse> {
        override fun createFromParcel(source: Parcel): ImageTagResponse {
            return ImageTagResponse(
                tagId = source.readLong(),
                tagType = source.readInt()
            )
        }

        override fun newArray(size: Int): Array<ImageTagResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageTagResponse> = ImageTagResponseCreator
    }
}
