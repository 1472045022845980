/*
 * Rebuilds a ShareResourceCategory from a Parcel in the order ShareResourceCategory.writeToParcel
 * used, with flags before the nullable order and timestamp.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

class ShareResourceCategoryCreator : Parcelable.Creator<ShareResourceCategory> {
    override fun createFromParcel(parcel: Parcel): ShareResourceCategory {
        // category is read without a flag because writeString already encodes null. order and
        // localCTimeNano are null when their flag reads 0.
        return ShareResourceCategory(
            parcel.readLong(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readLong()
        )
    }

    override fun newArray(size: Int): Array<ShareResourceCategory?> {
        return arrayOfNulls(size)
    }
}
