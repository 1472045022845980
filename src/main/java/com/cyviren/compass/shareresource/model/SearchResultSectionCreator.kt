/*
 * Rebuilds a SearchResultSection by reading the item count and then that many SearchResult records
 * before the remaining fields. For example, a count of 2 reads two full records and only then the
 * name.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

object SearchResultSectionCreator : Parcelable.Creator<SearchResultSection> {
    override fun createFromParcel(source: Parcel): SearchResultSection {
        val size = source.readInt()
        val searchResultList = ArrayList<SearchResult>(size)
        for (i in 0 until size) {
            searchResultList.add(SearchResult.CREATOR.createFromParcel(source))
        }
        // Argument order is hasHeader, hasFooter, hasLoadMore, position, matching the write order.
        return SearchResultSection(
            searchResultList,
            source.readString()!!,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt()
        )
    }

    override fun newArray(size: Int): Array<SearchResultSection?> {
        return arrayOfNulls(size)
    }
}
