/*
 * Describes an ad image with height, url, width and an optional type parsed from JSON. It is
 * parceled field by field in h, url, w, type order, and the creator reads the fields back in that
 * same order.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdAssetsImg(
    @SerializedName("h")
    val h: Int = 0,
    @SerializedName("url")
    val url: String,
    @SerializedName("w")
    val w: Int = 0,
    @SerializedName("type")
    val type: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(h)
        dest.writeString(url)
        dest.writeInt(w)
        // A nullable type is written as a flag and then the value, so a type of 3 becomes 1, 3 and
        // a null type becomes a single 0.
        if (type == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(type)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AdAssetsImg> = AdAssetsImgCreator()
    }
    class AdAssetsImgCreator : Parcelable.Creator<AdAssetsImg> {
        override fun createFromParcel(source: Parcel): AdAssetsImg {
            // The arguments are read in their write order, and the assertion on url throws if a
            // null string was written.
            return AdAssetsImg(
                source.readInt(),
                source.readString()!!, source.readInt(),
                source.readInt().let { r ->
                if(r == 0) null
                else source.readInt()
                }
            )
        }
        override fun newArray(size: Int): Array<AdAssetsImg?> = arrayOfNulls(size)
    }

}
