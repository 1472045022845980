/*
 * Holds one ad asset parsed from JSON by Gson, with optional data, image and title parts, and
 * carries it across a Parcel. Each part is written as an int flag, 0 for null and 1 for present,
 * followed by that part's own fields. The creator reads the flags and parts back in the same data,
 * img, title order, so both sides must change together.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdAsset(
    @SerializedName("data")
    val data: AdAssetsData?,
    @SerializedName("img")
    val img: AdAssetsImg?,
    @SerializedName("title")
    val title: AdAssetsTitle?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A lone 0 marks a missing part, and the reader then skips that part's nested read.
        if (data == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
        if (img == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            img.writeToParcel(dest, flags)
        }
        if (title == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            title.writeToParcel(dest, flags)
        }
    }

    companion object {
        /**
         * JvmField exposes this as a static field named CREATOR, which is where Android's
         * Parcelable lookup finds the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdAsset> = AdAssetCreator()
    }

    class AdAssetCreator : Parcelable.Creator<AdAsset> {
        override fun createFromParcel(source: Parcel): AdAsset {
            // Reads follow the write order: with data absent and img present, the stream holds 0,
            // then 1 and the image fields, then the title flag.
            return AdAsset(
                source.readInt().let { if (it == 0) null else AdAssetsData.CREATOR.createFromParcel(source) },
                source.readInt().let { if (it == 0) null else AdAssetsImg.CREATOR.createFromParcel(source) },
                source.readInt().let { if (it == 0) null else AdAssetsTitle.CREATOR.createFromParcel(source) }
            )
        }
        override fun newArray(size: Int): Array<AdAsset?> {
            return arrayOfNulls(size)
        }
    }

}
