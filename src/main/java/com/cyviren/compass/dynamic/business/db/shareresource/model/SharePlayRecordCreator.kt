/*
 * Reads a SharePlayRecord back from a Parcel, undoing the flag-plus-value layout that
 * SharePlayRecord.writeToParcel writes for each nullable field.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

class SharePlayRecordCreator : Parcelable.Creator<SharePlayRecord> {
    override fun createFromParcel(parcel: Parcel): SharePlayRecord {
        // Kotlin evaluates the arguments left to right, so the reads happen in declaration order.
        // Each nullable field reads its flag and then reads a long only when the flag is not 0.
        return SharePlayRecord(
            parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong()
        )
    }

    override fun newArray(size: Int): Array<SharePlayRecord?> {
        return arrayOfNulls(size)
    }
}
