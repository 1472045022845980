/*
 * Holds what a sectioned search result list needs to draw: the sections, an optional top footer,
 * an optional empty-state entry and a total result count. Equality, hash and text form are written
 * out by hand over all four values, the way a data class would derive them.
 */
package com.cyviren.compass.shareresource.model

import com.cyviren.compass.shareresource.widget.SectionWrapper

class AdapterAggregation(
    val sectionItemList: List<SearchResultSection>,
    val topFooter: SectionWrapper<SearchResultSection, SearchResult>?,
    val emptyItem: SectionWrapper<SearchResultSection, SearchResult>?,
    val totalResultCount: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdapterAggregation) return false

        // Lists compare element by element, so two aggregations built from equal sections are
        // equal even when the list objects differ.
        if (sectionItemList != other.sectionItemList) return false
        if (topFooter != other.topFooter) return false
        if (emptyItem != other.emptyItem) return false
        if (totalResultCount != other.totalResultCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sectionItemList.hashCode()
        result = 31 * result + (topFooter?.hashCode() ?: 0)
        result = 31 * result + (emptyItem?.hashCode() ?: 0)
        result = 31 * result + totalResultCount
        return result
    }

    override fun toString(): String {
        return "AdapterAggregation(sectionItemList=$sectionItemList, topFooter=$topFooter, emptyItem=$emptyItem, totalResultCount=$totalResultCount)"
    }
}
