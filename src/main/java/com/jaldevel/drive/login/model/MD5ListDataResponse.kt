/*
 * Holds the staticMap and sign strings of an MD5 list reply and moves them through a Parcel as two
 * strings in a fixed order.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * MD5列表信息返回
 */
class MD5ListDataResponse(@SerializedName("staticMap") val staticMap: String?,
                          @SerializedName("sign") val sign: String?) : Parcelable {
    override fun describeContents() = 0

    /**
     * Order is staticMap then sign, and createFromParcel reads in the same order; swapping either
     * side would put each value in the other field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(staticMap)
        writeString(sign)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MD5ListDataResponse> = object :
            Parcelable.Creator<MD5ListDataResponse> {
            // Kotlin evaluates arguments left to right, so the first readString fills staticMap
            // and the second fills sign.
            override fun createFromParcel(source: Parcel) = source.run {
                MD5ListDataResponse(readString(), readString())
            }

            override fun newArray(size: Int): Array<MD5ListDataResponse?> = arrayOfNulls(size)
        }
    }
}
