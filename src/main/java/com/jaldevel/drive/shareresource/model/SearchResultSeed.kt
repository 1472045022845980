/*
 * Holds a seed hit that Gson maps from the @SerializedName keys, with zero or empty defaults for
 * missing keys, and sends it through a Parcel. None of the five fields has a presence flag.
 * writeToParcel and CREATOR must keep the order fsid, path, size, type, serverFilename.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchResultSeed(
    @SerializedName("fsid")
    val fsid: Long = 0,
    @SerializedName("path")
    val path: String = "",
    @SerializedName("size")
    val size: Long = 0,
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("server_filename")
    val serverFilename: String = ""
) : Parcelable, Serializable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(fsid)
        dest.writeString(path)
        dest.writeLong(size)
        // This is a plain Int read from the "type" key, separate from the SearchResultType tag on
        // the wrapper.
        dest.writeInt(type)
        dest.writeString(serverFilename)
    }

    companion object CREATOR : Parcelable.Creator<SearchResultSeed> {
        override fun createFromParcel(parcel: Parcel): SearchResultSeed {
            return SearchResultSeed(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<SearchResultSeed?> {
            return arrayOfNulls(size)
        }
    }
}
