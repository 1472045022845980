/*
 * Rebuilds a SearchResult by reading the three presence flags and payloads in the same order
 * writeToParcel wrote them, then the type name.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

object SearchResultCreator : Parcelable.Creator<SearchResult> {
    override fun createFromParcel(source: Parcel): SearchResult {
        // Any nonzero flag means the payload is present; an unknown type name makes valueOf throw,
        // and a missing one makes the !! throw.
        return SearchResult(
            if (source.readInt() != 0) ShareResourceDataItem.CREATOR.createFromParcel(source) else null,
            if (source.readInt() != 0) SearchResultDSite.CREATOR.createFromParcel(source) else null,
            if (source.readInt() != 0) SearchResultSeed.CREATOR.createFromParcel(source) else null,
            SearchResultType.valueOf(source.readString()!!)
        )
    }

    override fun newArray(size: Int): Array<SearchResult?> {
        return arrayOfNulls(size)
    }
}
