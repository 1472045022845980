/*
 * Top-level ad response holding an optional native ad from the JSON "native" key. It is parceled
 * as a presence flag followed by the native ad's fields. When reading, the flag comes first, and
 * the native creator is called only when that flag is nonzero.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AdxAdResponse(
    @SerializedName("native")
    val native: AdxNativeAdResponse?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing only 0 for a missing native ad keeps the stream aligned, because the reader then
        // reads nothing more for this object.
        if (native == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            native.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdxAdResponse> = AdxAdResponseCreator()
    }

    class AdxAdResponseCreator : Parcelable.Creator<AdxAdResponse> {
        override fun createFromParcel(source: Parcel): AdxAdResponse {
            return AdxAdResponse(
                source.readInt().let {if(it == 0) null else
                    AdxNativeAdResponse.CREATOR.createFromParcel(source)
                }
            )
        }

        override fun newArray(size: Int): Array<AdxAdResponse?> {
            return arrayOfNulls(size)
        }
    }

}
