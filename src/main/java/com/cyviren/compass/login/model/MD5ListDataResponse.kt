/*
 * Holds the staticMap and sign strings from a file md5 response, with hand-written Parcelable
 * support instead of the generated kind.
 */
package com.cyviren.compass.login.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * @Desc 文件md5返回实体类
 */
class MD5ListDataResponse(
    @SerializedName("staticMap")
    val staticMap: String?,
    @SerializedName("sign")
    val sign: String?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.staticMap)
        parcel.writeString(this.sign)
    }

    companion object CREATOR  : Parcelable.Creator<MD5ListDataResponse> {
        override fun createFromParcel(parcel: Parcel): MD5ListDataResponse {
            // Reads in the same order writeToParcel writes, staticMap then sign; changing one
            // order without the other would swap the two fields.
            return MD5ListDataResponse(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<MD5ListDataResponse?> {
            return arrayOfNulls(size)
        }
    }
}
