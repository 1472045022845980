/*
 * A Parcelable wrapper around a single play id, so the id can travel in an Intent or Bundle.
 */
package com.cyviren.compass.embedded.player.model

import android.os.Parcel
import android.os.Parcelable

data class VideoMedia(val playId: String):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(playId)
    }

    class VideoMediaCreator : Parcelable.Creator<VideoMedia> {
        /**
         * Reads back the single string that writeToParcel wrote. The assertion holds because
         * playId is non-null when written.
         */
        override fun createFromParcel(parcel: Parcel): VideoMedia = VideoMedia(parcel.readString()!!)

        override fun newArray(size: Int): Array<VideoMedia?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<VideoMedia> = VideoMediaCreator()
    }

}
