/*
 * Extends the cycle tag payload with two nullable lists of ResCycleLabel, channels and the
 * deprecated labels, alongside country and tags. writeToParcel writes country, then tags, channels
 * and labels, each as a presence flag, a count and the elements. The companion reads the four
 * parts back in the same order. Because the companion is named CREATOR, it serves directly as the
 * Parcelable.Creator that RichResCycleTagResponse calls.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.shareresource.model.ResCycleLabel
import com.google.gson.annotations.SerializedName

data class RichResCycleTagData(
    @SerializedName("country")
    val country: String?,
    @SerializedName("tags")
    val tags: List<ResCycleTag>?,
    @SerializedName("channels")
    val channels: List<ResCycleLabel>?,
    @Deprecated("在3.7.0新接口中已废弃,请使用:[channels]")
    @SerializedName("labels")
    val labels: List<ResCycleLabel>? = channels,
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(country)
        val tagList = tags
        if (tagList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tagList.size)
            for (tag in tagList) {
                tag.writeToParcel(parcel, flags)
            }
        }
        val channelList = channels
        if (channelList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(channelList.size)
            for (label in channelList) {
                label.writeToParcel(parcel, flags)
            }
        }
        // labels is written on its own rather than derived from channels. An object with two
        // channels and null labels is written as 1, 2, two labels, then 0, and reads back with
        // labels still null.
        val labelList = labels
        if (labelList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(labelList.size)
            for (label in labelList) {
                label.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<RichResCycleTagData> {
        override fun createFromParcel(parcel: Parcel): RichResCycleTagData {
            val country = parcel.readString()
            val tagList = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val items = ArrayList<ResCycleTag>(size)
                for (i in 0 until size) {
                    items.add(ResCycleTag.CREATOR.createFromParcel(parcel))
                }
                items
            }
            // The channels block is read before labels to mirror writeToParcel; swapping the two
            // blocks on only one side would put channel entries into labels.
            val channelList = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val items = ArrayList<ResCycleLabel>(size)
                for (i in 0 until size) {
                    items.add(ResCycleLabel.CREATOR.createFromParcel(parcel))
                }
                items
            }
            val labelList = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val items = ArrayList<ResCycleLabel>(size)
                for (i in 0 until size) {
                    items.add(ResCycleLabel.CREATOR.createFromParcel(parcel))
                }
                items
            }
            // All four values are passed explicitly, so the labels default is not applied during
            // unparceling.
            return RichResCycleTagData(country, tagList, channelList, labelList)
        }

        override fun newArray(size: Int): Array<RichResCycleTagData?> {
            return arrayOfNulls(size)
        }
    }
}
