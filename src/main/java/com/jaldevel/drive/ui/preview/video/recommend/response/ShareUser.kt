/*
 * Holds a sharing user's avatar URL and name, read from JSON by the Gson field names, and lets it
 * pass between Android components as a Parcelable or Java Serializable.
 */
package com.jaldevel.drive.ui.preview.video.recommend.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShareUser(
    @SerializedName("head_url") val userHeadUrl: String = "",
    @SerializedName("name") val userName: String = "",
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    /**
     * The head URL is written first and then the name, and the private constructor reads them back
     * in that same order; the !! reads rely on both having been written as non-null strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userHeadUrl)
        parcel.writeString(userName)
    }

    private constructor(parcel: Parcel) : this(
        userHeadUrl = parcel.readString()!!,
        userName = parcel.readString()!!,
    )


    companion object CREATOR : Parcelable.Creator<ShareUser> {
        override fun createFromParcel(parcel: Parcel): ShareUser {
            return ShareUser(parcel)
        }

        override fun newArray(size: Int): Array<ShareUser?> {
            return arrayOfNulls(size)
        }
    }
}
