/*
 * Rebuilds a ShareResourceGuideRecord from a Parcel by reading each field's flag and then its
 * value, mirroring ShareResourceGuideRecord.writeToParcel.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

class ShareResourceGuideRecordCreator : Parcelable.Creator<ShareResourceGuideRecord> {
    override fun createFromParcel(parcel: Parcel): ShareResourceGuideRecord {
        // Arguments run left to right. A flag of 0 yields null without reading a value, and the
        // middle field reads an int to match how guideType was written.
        return ShareResourceGuideRecord(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readLong()
        )
    }

    override fun newArray(size: Int): Array<ShareResourceGuideRecord?> {
        return arrayOfNulls(size)
    }
}
