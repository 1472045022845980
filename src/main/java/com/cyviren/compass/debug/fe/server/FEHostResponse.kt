/*
 * Wraps the host list found under the JSON key "data" so that Gson can parse it and Android
 * components can pass it as a Parcel.
 */
package com.cyviren.compass.debug.fe.server

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * FE Host 配置响应
 */
data class FEHostResponse(
    @SerializedName("data")
    val data: List<String>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(data)
    }

    companion object CREATOR : Parcelable.Creator<FEHostResponse> {
        /**
         * Reads the list back with createStringArrayList, matching writeStringList, so a null list
         * comes back as null.
         */
        override fun createFromParcel(parcel: Parcel) = FEHostResponse(parcel.createStringArrayList())

        override fun newArray(size: Int) = arrayOfNulls<FEHostResponse?>(size)
    }
}
