/*
 * Pairs a ShareResourceTag with an optional list of ResCycleLabel values and parcels them as one
 * unit. The tag is written by its own writeToParcel, followed by a presence flag, a count and each
 * label. The creator reads everything back in the same order through each type's CREATOR, so a
 * change on one side must be mirrored on the other.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

data class NewResTagsAggregation(
    val shareResourceTag: ShareResourceTag,
    var labels: List<ResCycleLabel>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The tag is non-null, so it needs no presence flag and always comes first in the parcel.
        shareResourceTag.writeToParcel(parcel, flags)
        if (labels == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(labels!!.size)
            labels?.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    class NewResTagsAggregationCreator : Parcelable.Creator<NewResTagsAggregation> {
        override fun createFromParcel(parcel: Parcel): NewResTagsAggregation {
            val shareResourceTag = ShareResourceTag.CREATOR.createFromParcel(parcel)
            val labels = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt() // 读取集合的大小
                val list = ArrayList<ResCycleLabel>(size)
                // Exactly size labels are read back. An empty list was written as flag 1 and size
                // 0, so it comes back as an empty list, not null.
                repeat(size) {
                    list.add(ResCycleLabel.CREATOR.createFromParcel(parcel))
                }
                list
            }
            return NewResTagsAggregation(shareResourceTag, labels)
        }

        override fun newArray(size: Int): Array<NewResTagsAggregation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewResTagsAggregation> = NewResTagsAggregationCreator()
    }

    override fun describeContents(): Int {
        return 0
    }
}
