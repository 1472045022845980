/*
 * Holds the ad's optional title text and parcels it as a single string.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdAssetsTitle(
    @SerializedName("text")
    val text: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AdAssetsTitle> = AdAssetsTitleCreator()
    }
    class AdAssetsTitleCreator : Parcelable.Creator<AdAssetsTitle> {
        /**
         * writeString and readString carry null themselves, so unlike the other nullable fields
         * this one needs no presence flag.
         */
        override fun createFromParcel(source: Parcel): AdAssetsTitle = AdAssetsTitle(source.readString())
        override fun newArray(size: Int): Array<AdAssetsTitle?> = arrayOfNulls(size)
    }

}
