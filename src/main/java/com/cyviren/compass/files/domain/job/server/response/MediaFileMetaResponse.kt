/*
 * Wraps the list of MediaFileMetaInfo returned under "info" and makes it Parcelable. The parcel
 * layout is a presence flag (0 for a null list, 1 otherwise), then the count, then each item in
 * MediaFileMetaInfo's own layout. The private constructor reads the same layout back through
 * MediaFileMetaInfo.CREATOR.
 */
package com.cyviren.compass.files.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class MediaFileMetaResponse(
        @SerializedName("info")
        val info: List<MediaFileMetaInfo>? = null
) : Response(), Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The flag keeps null and empty apart: an empty list writes 1 then 0 and reads back as an
        // empty list, not null.
        if (info == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(info.size)
            info.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaFileMetaResponse> = object : Parcelable.Creator<MediaFileMetaResponse> {
            override fun createFromParcel(source: Parcel): MediaFileMetaResponse = MediaFileMetaResponse(source)
            override fun newArray(size: Int): Array<MediaFileMetaResponse?> = arrayOfNulls(size)
        }
    }

    private constructor(source: Parcel) : this(
            if (0 == source.readInt()) null else {
                // For a two-item list the reader gets 1, then 2, then two item records read one
                // after the other.
                val size: Int = source.readInt()
                ArrayList<MediaFileMetaInfo>(size).apply {
                    repeat(size) {
                        add(MediaFileMetaInfo.CREATOR.createFromParcel(source))
                    }
                }
            }
    )
}
