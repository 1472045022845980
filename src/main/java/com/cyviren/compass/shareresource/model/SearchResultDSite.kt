/*
 * Holds a site search hit as Gson parses it from the annotated JSON keys, with defaults for absent
 * keys. It writes itself to a Parcel in the fixed order duration, name, resUrl, thumbnail, which
 * SearchResultDSiteCreator reads back.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SearchResultDSite(
    @SerializedName("duration")
    val duration: Long = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("res_url")
    val resUrl: String = "",
    @SerializedName("thumbnail")
    val thumbnail: ShareResourceDataItem.ShareThumbs? = null
) : Parcelable, Serializable {

    companion object CREATOR : Parcelable.Creator<SearchResultDSite> by SearchResultDSiteCreator

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(duration)
        dest.writeString(name)
        dest.writeString(resUrl)
        // The thumbnail is optional, so a 0 or 1 flag precedes it and the creator tests that flag
        // before reading it.
        if (thumbnail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            thumbnail.writeToParcel(dest, flags)
        }
    }
}
