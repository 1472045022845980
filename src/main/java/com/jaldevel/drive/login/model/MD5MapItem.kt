/*
 * Pairs a file name with its MD5 text, as a Gson-mapped data class with a two-string parcel form.
 */
package com.jaldevel.drive.login.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 单个MD5条目数据
 */
data class MD5MapItem(@SerializedName("name") val name: String?,
                      @SerializedName("md5") val md5: String?) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes name then md5, and the CREATOR reads them back in that order; a null in either field
     * comes back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(name)
        writeString(md5)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MD5MapItem> = object :
            Parcelable.Creator<MD5MapItem> {
            override fun createFromParcel(source: Parcel) = source.run {
                MD5MapItem(readString(), readString())
            }

            override fun newArray(size: Int): Array<MD5MapItem?> = arrayOfNulls(size)
        }
    }
}
