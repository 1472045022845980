/*
 * Holds a subtitle title and language, which Gson fills from the JSON fields title and language,
 * and passes through a Parcel as two nullable strings.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubtitleInfo(
    @SerializedName("title")
    val title: String?,
    @SerializedName("language")
    val language: String?,
) : Parcelable {
    class SubtitleInfoCreator : Parcelable.Creator<SubtitleInfo> {
        override fun createFromParcel(source: Parcel): SubtitleInfo {
            return SubtitleInfo(
                source.readString(),
                source.readString(),
            )
        }

        override fun newArray(size: Int): Array<SubtitleInfo?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents() = 0

    /**
     * Title is written before language, and createFromParcel reads them back in that same order,
     * so swapping either side would mix up the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)

        dest.writeString(language)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubtitleInfo> = SubtitleInfoCreator()

    }
}
