/*
 * Describes a paging section with optional year, month, day and count, each -1 when not given. It
 * has value equality over all seven fields, so the differ sees any field change as a different
 * section.
 */
package com.cyviren.compass.cloudimage.model

import com.cyviren.compass.business.widget.paging.PagingSection

class TimelineSection(
    sectionId: Int,
    sectionIndex: Int,
    sectionSize: Int,
    val year: Int = -1,
    val month: Int = -1,
    val day: Int = -1,
    val count: Int = -1
) :
    PagingSection(sectionId, sectionIndex, sectionSize) {
    /**
     * Equal sections therefore get equal delays.
     */
    override fun getDelayMillis(): Long = hashCode().toLong()

    override fun equals(other: Any?): Boolean {
        return (other is TimelineSection) && sectionSize == other.sectionSize
                && sectionIndex == other.sectionIndex && sectionId == other.sectionId
                && year == other.year && month == other.month && day == other.day && count == other.count
    }

    override fun hashCode(): Int {
        var result = sectionSize
        result = 31 * result + sectionIndex
        result = 31 * result + sectionId
        result = 31 * result + year
        result = 31 * result + month
        result = 31 * result + day
        result = 31 * result + count
        return result
    }
}
