/*
 * Holds one cycle tag as a type string and a value string, both defaulting to empty. writeToParcel
 * writes them as two strings in that order, and createFromParcel reads them back by position.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ResCycleTag(
    @SerializedName("tag_type")
    val type: String = "",

    @SerializedName("tag_value")
    val value: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResCycleTag> {
            override fun createFromParcel(parcel: Parcel): ResCycleTag {
                // Both reads use !!, so a parcel with a null string in either slot throws instead
                // of producing a tag.
                return ResCycleTag(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ResCycleTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
