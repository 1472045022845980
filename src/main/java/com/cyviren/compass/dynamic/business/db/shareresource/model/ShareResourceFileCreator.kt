/*
 * Reads a ShareResourceFile back from a Parcel as two longs, shareResourceId first and then fsId.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

class ShareResourceFileCreator : Parcelable.Creator<ShareResourceFile> {
    override fun createFromParcel(parcel: Parcel): ShareResourceFile {
        return ShareResourceFile(
            parcel.readLong(),
            parcel.readLong()
        )
    }

    override fun newArray(size: Int): Array<ShareResourceFile?> {
        return arrayOfNulls(size)
    }
}
