/*
 * Holds a subtitle's title and language, read from JSON under the serialized names and passed
 * between components as a Parcelable.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubtitleInfo(
    @SerializedName("title")
    val title: String?, @SerializedName("language")
    val language: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubtitleInfo> {
            override fun createFromParcel(parcel: Parcel): SubtitleInfo {
                // Reads the strings in the same order writeToParcel writes them; swapping either
                // side would exchange title and language.
                return SubtitleInfo(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<SubtitleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
