/*
 * Holds a label's extra data (id, color, icon and name) as parsed by Gson. It writes these fields
 * to a Parcel and reads them back field by field, in one fixed order.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 标签的扩展数据
 */
data class LabelExt(
    @SerializedName("ext_id")
    val extId: Int?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("name")
    val name: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading int records whether extId is present: an id of 7 is written as 1 then 7, and
        // null as a lone 0. createFromParcel therefore reads the flag before the value.
        if (extId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(extId)
        }
        parcel.writeString(color)
        parcel.writeString(icon)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LabelExt> {
            override fun createFromParcel(parcel: Parcel) = LabelExt(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<LabelExt?> = arrayOfNulls(size)
        }
    }
}
