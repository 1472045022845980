/*
 * Holds a nullable list of strings read from JSON under the "data" key. It writes that list to a
 * Parcel, and a hand-written creator rebuilds the response from it.
 */
package com.jaldevel.drive.debug.fe.server

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

data class FEHostResponse(
    @SerializedName(value = "data")
    val data: List<String>?,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(data)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FEHostResponse> = HostResponseCreator()
    }

    class HostResponseCreator : Parcelable.Creator<FEHostResponse> {
        /**
         * Reads back the single string list that writeToParcel wrote, so the read order must match
         * the write order.
         */
        override fun createFromParcel(source: Parcel): FEHostResponse = FEHostResponse(
            source.createStringArrayList()
        )

        override fun newArray(size: Int): Array<FEHostResponse?> = arrayOfNulls(size)
    }
}
