/*
 * Wraps the single string from the JSON "value" key and parcels it as one string.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdAssetsData(
    @SerializedName("value")
    val value: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AdAssetsData> =  AdAssetsDataCreator()
    }

    class AdAssetsDataCreator : Parcelable.Creator<AdAssetsData> {
        override fun createFromParcel(parcel: Parcel): AdAssetsData {
            // The non-null assertion throws if the parcel holds a null string at this position,
            // because value cannot be null.
            return AdAssetsData(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AdAssetsData?> {
            return arrayOfNulls(size)
        }
    }
}
