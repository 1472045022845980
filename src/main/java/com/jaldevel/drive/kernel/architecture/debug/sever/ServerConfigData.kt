/*
 * Holds one mock server entry, a URL and a used flag, stored as JSON through Gson under fixed
 * field names and carried between components as a Parcelable.
 */
package com.jaldevel.drive.kernel.architecture.debug.sever

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ServerConfigData(

    @SerializedName("mockUrl")
    val mockUrl: String,

    @SerializedName("isUsed")
    var isUsed: Boolean

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mockUrl)
        // The flag is written as an int, 1 for true and 0 for false.
        parcel.writeInt(if (isUsed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServerConfigData> {
        override fun createFromParcel(parcel: Parcel): ServerConfigData {
            // Fields are read back in the order writeToParcel wrote them, string then int, and any
            // non-zero int counts as true.
            return ServerConfigData(
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ServerConfigData?> {
            return arrayOfNulls(size)
        }
    }
}
