/*
 * Rebuilds a SearchRecord from a Parcel by reading fields in the order SearchRecord.writeToParcel
 * wrote them.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model

import android.os.Parcel
import android.os.Parcelable

class SearchRecordCreator : Parcelable.Creator<SearchRecord> {
    override fun createFromParcel(source: Parcel): SearchRecord {
        return with(source) {
            // readString()!! throws if the parcelled content is null, because content is a
            // non-null String.
            SearchRecord(
                readLong(),
                readString()!!,
                readInt(),
                readLong()
            )
        }
    }

    override fun newArray(size: Int): Array<SearchRecord?> {
        return arrayOfNulls(size)
    }
}
