/*
 * Groups a list of SearchResult items under a name and exposes them through the Section interface,
 * together with header, footer and load-more flags and a position that businessPosition returns.
 * Parcelling writes the item count, then each item inline, then the name, the three flags as 1 or
 * 0 ints and the position. SearchResultSectionCreator must read in exactly this order.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.shareresource.widget.Section
import java.io.Serializable

data class SearchResultSection(
    private val searchResultList: List<SearchResult>,
    val sectionName: String,
    private val hasHeader: Boolean,
    private val hasFooter: Boolean,
    private val hasLoadMore: Boolean,
    private val sectionPosition: Int
) : Section<SearchResult>, Parcelable, Serializable {

    companion object CREATOR : Parcelable.Creator<SearchResultSection> by SearchResultSectionCreator

    override fun businessPosition(): Int = sectionPosition

    override fun getChildList(): List<SearchResult> = searchResultList

    override fun hasFooter(): Boolean = hasFooter

    override fun hasHeader(): Boolean = hasHeader

    /**
     * Declared here rather than overridden from Section.
     */
    fun hasLoadMore(): Boolean = hasLoadMore

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(searchResultList.size)
        for (searchResult in searchResultList) {
            searchResult.writeToParcel(dest, flags)
        }
        dest.writeString(sectionName)
        dest.writeInt(if (hasHeader) 1 else 0)
        dest.writeInt(if (hasFooter) 1 else 0)
        dest.writeInt(if (hasLoadMore) 1 else 0)
        dest.writeInt(sectionPosition)
    }
}
