/*
 * Carries one ecpm value, filled by Gson and parcelled as a single double.
 */
package com.torsavio.united.international.ads.adx.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Max(
    @SerializedName("ecpm")
    val ecpm: Double
) : Parcelable {

    /**
     * Returning 0 tells Android that no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // ecpm cannot be null, so no presence marker is written, unlike DirectAdResponse.ecpm. The
        // creator reads the double directly, and the two must stay in step.
        dest.writeDouble(this.ecpm)
    }

    /**
     * Parcel实现类
     *
     */
    class MaxParcelCreator
    constructor() : Parcelable.Creator<Max> {
        override fun createFromParcel(parcel: Parcel): Max {
            val obj = Max(
                ecpm = parcel.readDouble()
            )
            return obj
        }

        override fun newArray(size: Int): Array<Max?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /** 实现Parcelable接口的CREATOR对象，从Parcel还原Max  */
        @JvmField
        val CREATOR: Parcelable.Creator<Max> = MaxParcelCreator()
    }
}
