/*
 * Describes one label with a channel id, a legacy label type, a name, optional extension entries
 * and a weight, mapped from JSON by Gson and passed between components as a Parcelable. The writer
 * emits channelId, labelType and labelName, then a flag, a count and the entries for ext, then
 * weight. ResCycleLabelCreator consumes these in the same order.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jaldevel.drive.shareresource.model.LabelExt

/**
 * labelType defaults to channelId, so ResCycleLabel(channelId = 4) gets labelType 4. Both values
 * are parcelled separately, so an explicitly different labelType survives a round trip.
 */
data class ResCycleLabel(
    @field:SerializedName("channel_id")
    val channelId: Int = -1,

    @Deprecated(
        message = "在3.7.0新接口中已废弃,请使用:[channel_id]"
    )
    @field:SerializedName("label_type")
    val labelType: Int = channelId,

    @field:SerializedName("name")
    val labelName: String = "",

    @field:SerializedName("ext")
    val ext: List<LabelExt>? = null,

    @field:SerializedName("weight")
    val weight: Int = -1
) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channelId)
        parcel.writeInt(labelType)
        parcel.writeString(labelName)
        if (ext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ext.size)
            ext.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(weight)

    }

    class ResCycleLabelCreator : Parcelable.Creator<ResCycleLabel> {
        override fun createFromParcel(parcel: Parcel): ResCycleLabel {
            val channelId = parcel.readInt()
            val labelType = parcel.readInt()
            // labelName is non-null when written, so the !! holds for parcels produced by
            // writeToParcel.
            val labelName = parcel.readString()!!
            val ext = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<LabelExt>(size)
                repeat(size) {
                    list.add(LabelExt.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // weight is read after the ext block, so the entry count must match what was written,
            // or weight is taken from the wrong slot.
            val weight = parcel.readInt()
            return ResCycleLabel(channelId, labelType, labelName, ext, weight)
        }

        override fun newArray(size: Int): Array<ResCycleLabel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResCycleLabel> = ResCycleLabelCreator()
    }

    override fun describeContents(): Int {
        return 0
    }
}
