/*
 * Describes a resource label with a channel id, a legacy label type, a name, an optional extension
 * list and a weight. Gson parses it, and it moves through a Parcel. The parcel holds the two ints
 * and the name, then a flag, a count and each LabelExt, and finally the weight. createFromParcel
 * reads them back in that exact order.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * labelType defaults to the given channelId, so ResCycleLabel(channelId = 4) gets a labelType of
 * 4. Omitting both leaves each at -1.
 */
data class ResCycleLabel(
    @SerializedName("channel_id")
    val channelId: Int = -1, // 默认-1

    @Deprecated(message = "在3.7.0新接口中已废弃,请使用:[channel_id]")
    @SerializedName("label_type")
    val labelType: Int = channelId,

    @SerializedName("name")
    val labelName: String = "",

    @SerializedName("ext")
    val ext: List<LabelExt>? = null,

    @SerializedName("weight")
    val weight: Int = -1) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channelId)
        parcel.writeInt(labelType)
        parcel.writeString(labelName)
        if (ext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(ext.size)
            for (extBean in ext) {
                extBean.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(weight)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResCycleLabel> {
            override fun createFromParcel(parcel: Parcel): ResCycleLabel {
                val dataId = parcel.readInt()
                val labelType = parcel.readInt()
                // labelName is always a non-null String when written, so the !! holds for parcels
                // produced by writeToParcel.
                val labelName = parcel.readString()!!

                var extList: MutableList<LabelExt>? = null
                // A flag of 0 means there is no ext list. Otherwise the count sizes the list
                // before each entry is parsed.
                if (parcel.readInt() != 0) {
                    val extCount = parcel.readInt()
                    extList = ArrayList<LabelExt>(extCount)
                    for (i in 0..<extCount) {
                        // 解析 ext 对象
                        extList.add(LabelExt.CREATOR.createFromParcel(parcel))
                    }
                }
                val weight = parcel.readInt() // 读取 weight 字段

                // 创建并返回 ResCycleLabel 对象
                return ResCycleLabel(dataId, labelType, labelName, extList, weight)
            }

            override fun newArray(size: Int): Array<ResCycleLabel?> = arrayOfNulls(size)
        }
    }
}
