/*
 * Holds one label extension record, mapped from JSON by Gson field names, and carries it across
 * Android parcels. writeToParcel and LabelExtCreator must agree on the layout. That layout is a
 * flag int, then extId only when the flag is 1, then color, icon and name as strings in that
 * order. Android rebuilds instances through CREATOR.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LabelExt(
    @SerializedName("ext_id") val extId: Int?,
    @SerializedName("color") val color: String?,
    @SerializedName("icon") val icon: String?,
    @SerializedName("name") val name: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A presence flag precedes the optional extId
        if (extId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The value is written only after flag 1, so an extId of 0 still becomes the two ints
            // 1 and 0 and is never mistaken for null.
            parcel.writeInt(extId)
        }
        parcel.writeString(color)
        parcel.writeString(icon)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class LabelExtCreator : Parcelable.Creator<LabelExt> {
        override fun createFromParcel(parcel: Parcel): LabelExt {
            // The flag is read first, and for flag 0 no second int is consumed, so a null extId
            // takes one int slot and an extId of 7 takes two.
            val extId = if (parcel.readInt() == 0) null else parcel.readInt()
            val color = parcel.readString()
            val icon = parcel.readString()
            val name = parcel.readString()
            return LabelExt(extId, color, icon, name)
        }

        override fun newArray(size: Int): Array<LabelExt?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabelExt> = LabelExtCreator()
    }

}
