/*
 * Holds the format name parsed from a media file's extra_info JSON and parcels it as a single
 * nullable string.
 */
package com.cyviren.compass.files.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class MetaExtraInfo(
        @SerializedName("format_name")
        val formatName: String? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(formatName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MetaExtraInfo> = object : Parcelable.Creator<MetaExtraInfo> {
            override fun createFromParcel(source: Parcel): MetaExtraInfo = MetaExtraInfo(source)
            override fun newArray(size: Int): Array<MetaExtraInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads back the one string that writeToParcel wrote, which may be null.
     */
    private constructor(source: Parcel) : this(
            source.readString()
    )
}
