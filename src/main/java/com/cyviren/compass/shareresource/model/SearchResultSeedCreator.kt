/*
 * Reads a SearchResultSeed back in the order fsid, path, size, type, serverFilename, mirroring
 * writeToParcel; a null in either string slot makes the !! throw.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

object SearchResultSeedCreator : Parcelable.Creator<SearchResultSeed> {
    override fun createFromParcel(source: Parcel): SearchResultSeed {
        return SearchResultSeed(
            fsid = source.readLong(),
            path = source.readString()!!,
            size = source.readLong(),
            type = source.readInt(),
            serverFilename = source.readString()!!
        )
    }

    override fun newArray(size: Int): Array<SearchResultSeed?> {
        return arrayOfNulls(size)
    }
}
