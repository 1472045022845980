/*
 * Holds a D_SITE hit that Gson fills through the @SerializedName keys, with the defaults used when
 * a key is absent, and sends it through a Parcel field by field. CREATOR reads in the same order
 * writeToParcel writes: duration, name, resUrl, then a 1/0 flag before the optional thumbnail.
 */
package com.jaldevel.drive.shareresource.model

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
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(duration)
        dest.writeString(name)
        dest.writeString(resUrl)
        // A 0 flag with nothing after it stands for a null thumbnail; a 1 is followed by the
        // thumbnail's own fields.
        thumbnail?.let {
            dest.writeInt(1)
            thumbnail.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<SearchResultDSite> {
        override fun createFromParcel(parcel: Parcel): SearchResultDSite {
            return SearchResultDSite(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else ShareResourceDataItem.ShareThumbs.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<SearchResultDSite?> {
            return arrayOfNulls(size)
        }
    }
}
