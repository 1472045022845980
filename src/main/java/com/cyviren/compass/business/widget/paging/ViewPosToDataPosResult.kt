/*
 * Holds the data range produced by PagingUtils.mapViewToDataPos, with the maps from data offset to
 * owning section and to section start. It compares and hashes by value over all four fields.
 */
package com.cyviren.compass.business.widget.paging

class ViewPosToDataPosResult<T : PagingSection>(
    val dataStartPos: Int,
    private val dataEndPos: Int,
    val dataIndexWithSection: Map<Int, T>,
    val sectionsWithDataIndex: Map<Int, T>
) {
    /**
     * Both bounds are inclusive, so start 3 and end 8 give 6.
     */
    val dataCount: Int
        get() = dataEndPos - dataStartPos + 1
    override fun toString(): String {
        return "ViewPosToDataPosResult(dataStartPos=$dataStartPos, dataEndPos=$dataEndPos, dataIndexWithSection=$dataIndexWithSection, sectionsWithDataIndex=$sectionsWithDataIndex)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The star projection ignores the type argument, so results built with different section
        // types can still be equal.
        if (other !is ViewPosToDataPosResult<*>) return false
        if (dataStartPos != other.dataStartPos) return false
        if (dataEndPos != other.dataEndPos) return false
        if (dataIndexWithSection != other.dataIndexWithSection) return false
        if (sectionsWithDataIndex != other.sectionsWithDataIndex) return false
        return true
    }

    /**
     * Uses the same four fields as equals, which keeps hashCode consistent with it.
     */
    override fun hashCode(): Int {
        var result = dataStartPos
        result = 31 * result + dataEndPos
        result = 31 * result + dataIndexWithSection.hashCode()
        result = 31 * result + sectionsWithDataIndex.hashCode()
        return result
    }


}
