/*
 * Holds a shared item's icon and three thumbnail URLs, filled by Gson from JSON and carried as a
 * Parcelable. ShareInfo falls back to these URLs when it has no cover. writeToParcel and
 * ThumbsCreator must keep the same four-string order.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareThumbs(
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("url1")
    val thumbUrl1: String = "",
    @SerializedName("url2")
    val thumbUrl2: String = "",
    @SerializedName("url3")
    val thumbUrl3: String = ""
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareThumbs> = ThumbsCreator()
    }

    /**
     * ShareInfo calls this inline after its own presence marker, so these strings sit directly in
     * the parent parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(thumbUrl1)
        parcel.writeString(thumbUrl2)
        parcel.writeString(thumbUrl3)
    }

    override fun describeContents(): Int = 0

    class ThumbsCreator : Parcelable.Creator<ShareThumbs> {
        override fun createFromParcel(parcel: Parcel): ShareThumbs {
            return ShareThumbs(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareThumbs?> {
            return arrayOfNulls(size)
        }
    }
}
