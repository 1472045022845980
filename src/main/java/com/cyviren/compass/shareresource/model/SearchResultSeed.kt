/*
 * Holds a seed search hit mapped by Gson from the annotated JSON keys, defaulting to zero or empty
 * strings, and parcels its five fields in declaration order.
 */
package com.cyviren.compass.shareresource.model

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

    companion object CREATOR : Parcelable.Creator<SearchResultSeed> by SearchResultSeedCreator

    override fun describeContents(): Int = 0

    /**
     * Its type is a plain Int from JSON, separate from SearchResultType; the creator reads fields
     * in this exact order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(fsid)
        dest.writeString(path)
        dest.writeLong(size)
        dest.writeInt(type)
        dest.writeString(serverFilename)
    }
}
