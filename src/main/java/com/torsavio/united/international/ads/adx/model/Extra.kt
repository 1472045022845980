/*
 * Carries the single adm_size_type value, stored as nativeSize, which Gson fills and which is
 * parcelled as one int.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Extra(
    @SerializedName("adm_size_type")
    val nativeSize: Int
) : Parcelable {
    /**
     * Returning 0 tells Android that no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This is the only value written. createFromParcel reads it back with a single readInt,
        // and no presence marker is needed because the field cannot be null.
        dest.writeInt(this.nativeSize)
    }

    /**
     * Parcel实现类
     *
     */
    class ExtraParcelCreator
    constructor() : Parcelable.Creator<Extra> {
        override fun createFromParcel(parcel: Parcel): Extra {
            val obj = Extra(
                parcel.readInt()
            )
            return obj
        }

        override fun newArray(size: Int): Array<Extra?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /** 实现Parcelable接口的CREATOR对象，从Parcel还原Extra  */
        @JvmField
        val CREATOR: Parcelable.Creator<Extra> = ExtraParcelCreator()
    }
}
