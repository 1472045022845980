/*
 * Pairs a share resource tag with its optional list of labels and flattens both into one Parcel.
 * The tag goes first, then a presence flag, a count and each label in turn. The creator reads
 * everything back in exactly this order, so the writer and reader must change together.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class NewResTagsAggregation(
    val shareResourceTag: ShareResourceTag,
    var labels: List<ResCycleLabel>?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        shareResourceTag.writeToParcel(parcel, flags)
        // A null list writes only a 0 flag. An empty list writes 1 and a count of 0, and it comes
        // back as an empty list, not null.
        if (labels == null) {
            parcel.writeInt(0)
            return
        }
        parcel.writeInt(1)
        parcel.writeInt(labels!!.size)
        for (resCycleLabel in labels!!) {
            resCycleLabel.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewResTagsAggregation> {
            override fun createFromParcel(parcel: Parcel): NewResTagsAggregation {
                var labels: MutableList<ResCycleLabel>? = null
                val shareResourceTag = ShareResourceTag.CREATOR.createFromParcel(parcel)
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    labels = ArrayList<ResCycleLabel>(count)
                    for (i in 0..<count) {
                        labels.add(ResCycleLabel.CREATOR.createFromParcel(parcel))
                    }
                }
                return NewResTagsAggregation(shareResourceTag, labels)
            }

            override fun newArray(size: Int): Array<NewResTagsAggregation?> = arrayOfNulls(size)
        }
    }
}
