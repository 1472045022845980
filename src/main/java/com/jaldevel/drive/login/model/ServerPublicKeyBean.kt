/*
 * Holds the single pp3 string from a server public key reply and moves it through a Parcel as one
 * string.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ServerPublicKeyBean(@SerializedName("pp3") val pp3: String?) : Parcelable {
    override fun describeContents() = 0

    /**
     * The only value written is pp3, so the CREATOR reads exactly one string, and a null pp3 comes
     * back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run { writeString(pp3) }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ServerPublicKeyBean> = object :
            Parcelable.Creator<ServerPublicKeyBean> {
            override fun createFromParcel(source: Parcel) = source.run {
                ServerPublicKeyBean(readString())
            }

            override fun newArray(size: Int): Array<ServerPublicKeyBean?> = arrayOfNulls(size)
        }
    }
}
