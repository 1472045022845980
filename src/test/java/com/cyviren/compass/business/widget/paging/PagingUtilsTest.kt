package com.cyviren.compass.business.widget.paging

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The timeline pages rest on this mapping: view positions (section headers plus items) to the
 * data rows read from the database, and where the headers go back in.
 */
class PagingUtilsTest {

    private class Section(start: Int, end: Int, size: Int) : PagingSection(start, end, size) {
        override fun getDelayMillis(): Long = 0
        override fun toString() = "Section($start..$end)"
    }

    // Three items under a header at 0, five under a header at 4.
    private val first = Section(0, 3, 3)
    private val second = Section(4, 9, 5)
    private val sections = listOf(first, second)

    @Test
    fun countsOneHeaderPerSectionPlusItsItems() {
        assertEquals(10, PagingUtils().countItems(sections))
        assertEquals(0, PagingUtils().countItems(emptyList()))
    }

    @Test
    fun mapsWholeListToDataRowsAndHeaderSlots() {
        val result = PagingUtils().mapViewToDataPos(0, 9, sections)

        assertEquals(0, result.dataStartPos)
        assertEquals(8, result.dataCount)
        assertEquals(mapOf(0 to first, 3 to second), result.sectionsWithDataIndex)
        assertEquals((0..2).associateWith { first } + (3..7).associateWith { second }, result.dataIndexWithSection)
    }

    @Test
    fun mapsRangeStartingAtLaterHeader() {
        val result = PagingUtils().mapViewToDataPos(4, 9, sections)

        // Row 3 is the first item of the second section; its header goes before it.
        assertEquals(3, result.dataStartPos)
        assertEquals(5, result.dataCount)
        assertEquals(mapOf(0 to second), result.sectionsWithDataIndex)
        assertEquals((0..4).associateWith { second }, result.dataIndexWithSection)
    }
}
