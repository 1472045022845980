/*
 * Groups a list of SearchResult under a section name and exposes it through the Section interface,
 * with flags for a header, a footer and load-more, plus a position. writeToParcel writes the item
 * count, then each item through SearchResult's own writer, then the name, the three flags as 1/0
 * ints and the position. CREATOR reads them back in exactly that order.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.shareresource.widget.Section
import java.io.Serializable

data class SearchResultSection(
    private val searchResultList: List<SearchResult>,
    val sectionName: String,
    private val hasHeader: Boolean,
    private val hasFooter: Boolean,
    private val hasLoadMore: Boolean,
    private val sectionPosition: Int
): Parcelable, Section<SearchResult>, Serializable {
    override fun getChildList(): List<SearchResult> = searchResultList

    override fun hasHeader(): Boolean = this.hasHeader

    override fun hasFooter(): Boolean = this.hasFooter

    override fun businessPosition(): Int = this.sectionPosition

    fun hasLoadMore() = hasLoadMore

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count tells the reader how many items to read and how large to presize the list; an
        // empty list writes 0 and reads back empty.
        dest.writeInt(searchResultList.size)
        searchResultList.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeString(sectionName)
        dest.writeInt(if (hasHeader) 1 else 0)
        dest.writeInt(if (hasFooter) 1 else 0)
        dest.writeInt(if (hasLoadMore) 1 else 0)
        dest.writeInt(sectionPosition)
    }

    companion object CREATOR : Parcelable.Creator<SearchResultSection> {
        override fun createFromParcel(parcel: Parcel): SearchResultSection {
            return SearchResultSection(
                parcel.readInt().let { count ->
                    ArrayList<SearchResult>(count).apply {
                        repeat(count) {
                            add(SearchResult.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SearchResultSection?> {
            return arrayOfNulls(size)
        }
    }
}
