/*
 * A Parcelable pair of session values that CommonParametersInterceptor turns into request cookies.
 * writeToParcel and the creator must keep the same field order.
 */
package com.torsavio.united.international.ads.network

import android.os.Parcel
import android.os.Parcelable

data class CommonParameters(
    val bduss: String,
    val uid: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bduss)
        parcel.writeString(uid)
    }

    class CommonParametersCreator : Parcelable.Creator<CommonParameters> {



        /**
         * Reads both strings back in the order they were written; a null from the parcel throws at
         * the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel) = CommonParameters(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = Array<CommonParameters?>(size) { null }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CommonParameters> = CommonParametersCreator()

        val empty = CommonParameters("", "")
    }
}
