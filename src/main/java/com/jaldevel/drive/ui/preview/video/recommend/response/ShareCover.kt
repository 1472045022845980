/*
 * Holds a shared item's icon and three cover image URLs, filled by Gson from the annotated JSON
 * keys and carried between Android components as a Parcelable. writeToParcel and CoverCreator form
 * a pair: the creator reads the four strings back in the order they were written.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareCover(
    @SerializedName("icon")
    val coverIcon: String = "",
    @SerializedName("url1")
    val coverUrl1: String = "",
    @SerializedName("url2")
    val coverUrl2: String = "",
    @SerializedName("url3")
    val coverUrl3: String = ""
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareCover> = CoverCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverIcon)
        parcel.writeString(coverUrl1)
        parcel.writeString(coverUrl2)
        parcel.writeString(coverUrl3)
    }

    override fun describeContents(): Int = 0

    class CoverCreator : Parcelable.Creator<ShareCover> {
        /**
         * The strings are read in write order, and the !! throws if a slot reads back as null.
         */
        override fun createFromParcel(parcel: Parcel): ShareCover {
            return ShareCover(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ShareCover?> {
            return arrayOfNulls(size)
        }
    }
}
