/*
 * Models one cycle tag as a type/value string pair read from JSON and made Parcelable.
 * ResCycleTagData and RichResCycleTagData also write it inline inside their tag lists.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ResCycleTag(
    @SerializedName("tag_type") val type: String = "",
    @SerializedName("tag_value") val value: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResCycleTag> = object : Parcelable.Creator<ResCycleTag> {
            override fun createFromParcel(source: Parcel): ResCycleTag {
                return ResCycleTag(source)
            }

            override fun newArray(size: Int): Array<ResCycleTag?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads type and then value, the same order writeToParcel writes them, and expects both
     * strings to be non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(value)
    }
}
