/*
 * Holds a bid response read from JSON by Gson, whose only part is an optional native ad, and
 * flattens it to a Parcel by hand. writeToParcel writes 1 before the native fields or 0 when it is
 * absent; ParcelCreator reads that flag and, on 1, lets AdxNativeAdResponse.CREATOR read the rest,
 * so both sides must keep this order.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdBidResponse(
    @SerializedName("native")
    val native: AdxNativeAdResponse?
) : Parcelable {

    class ParcelCreator : Parcelable.Creator<AdBidResponse> {
        override fun createFromParcel(parcel: Parcel): AdBidResponse {
            return AdBidResponse(
                native = if (parcel.readInt() == 0) null else AdxNativeAdResponse.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AdBidResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdBidResponse> = ParcelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            if (native == null) {
                writeInt(0)
            } else {
                writeInt(1)
                native.writeToParcel(parcel, flags)
            }
        }
    }
}
