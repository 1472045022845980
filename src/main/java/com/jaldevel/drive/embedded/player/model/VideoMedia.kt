/*
 * VideoMedia is a Parcelable wrapper for one playId string. writeToParcel writes that string, and
 * CREATOR reads it back in the same order.
 */
package com.jaldevel.drive.embedded.player.model

import android.os.Parcel
import android.os.Parcelable

data class VideoMedia(
    val playId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(playId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoMedia> = object : Parcelable.Creator<VideoMedia> {
            override fun createFromParcel(parcel: Parcel): VideoMedia {
                // playId cannot be null, so a null string read from the parcel becomes an empty
                // string.
                return VideoMedia(
                    parcel.readString() ?: ""
                )
            }

            override fun newArray(size: Int): Array<VideoMedia?> {
                return arrayOfNulls(size)
            }
        }
    }

}
