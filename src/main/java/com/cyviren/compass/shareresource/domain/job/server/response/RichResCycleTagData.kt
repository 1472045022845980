/*
 * Carries a country, a cycle tag list and two cycle label lists, channels and the older labels, as
 * response data, and takes its equality from the data class. Each list goes into the Parcel as a
 * presence int, a count and its items inline. The order is country, tags, channels, labels, and
 * the private constructor reads the four fields back in that same order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ResCycleLabel

data class RichResCycleTagData(
    @SerializedName("country") val country: String?,
    @SerializedName("tags") val tags: List<ResCycleTag>?,
    @SerializedName("channels") val channels: List<ResCycleLabel>?,
    @Deprecated("在3.7.0新接口中已废弃,请使用:[channels]") @SerializedName("labels") val labels: List<ResCycleLabel>? = channels
) : Response(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RichResCycleTagData> = object : Parcelable.Creator<RichResCycleTagData> {
            override fun createFromParcel(source: Parcel): RichResCycleTagData {
                return RichResCycleTagData(source)
            }

            override fun newArray(size: Int): Array<RichResCycleTagData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The suppression covers passing the deprecated labels argument. Here labels is read from the
     * parcel on its own rather than defaulted to channels.
     */
    @Suppress("DEPRECATION")
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<ResCycleTag>(size).apply {
                repeat(size) { add(ResCycleTag.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<ResCycleLabel>(size).apply {
                repeat(size) { add(ResCycleLabel.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<ResCycleLabel>(size).apply {
                repeat(size) { add(ResCycleLabel.CREATOR.createFromParcel(parcel)) }
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(country)
        dest.apply {
            if (tags == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(tags.size)
                for (tag in tags) {
                    tag.writeToParcel(dest, flags)
                }
            }
            if (channels == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(channels.size)
                for (label in channels) {
                    label.writeToParcel(dest, flags)
                }
            }
            // Labels are written even when they are the very list held by channels. A defaulted
            // object with two channels a and b therefore carries 1, 2, a, b twice, and the reader
            // gets two separate but equal lists.
            if (labels == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(labels.size)
                for (label in labels) {
                    label.writeToParcel(dest, flags)
                }
            }
        }
    }
}
