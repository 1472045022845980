package com.jaldevel.drive.network.base

import android.os.Parcel
import android.os.Parcelable

/**
 * The account's credentials that every request to the app's servers carries: the secret key goes
 * out as the ndus cookie (bduss) and the access token as the user id (uid).
 */
data class CommonParameters(
    val secretKey: String,
    val accessToken: String
) : Parcelable {

    val bduss: String
        get() = secretKey

    val uid: String
        get() = accessToken

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(secretKey)
        parcel.writeString(accessToken)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CommonParameters> = object : Parcelable.Creator<CommonParameters> {
            override fun createFromParcel(parcel: Parcel) =
                CommonParameters(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<CommonParameters>(size)
        }

        /**
         * Parameters without an account: requests go out without the ndus cookie.
         */
        @JvmStatic
        fun createDefault() = CommonParameters("", "")
    }
}
