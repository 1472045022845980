package com.cyviren.compass.cloudimage.domain

import android.database.MatrixCursor
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.TimelineSection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class MonthSectionMapperTest {

    private fun cursor(vararg rows: Array<Any?>) =
        MatrixCursor(arrayOf(CloudMediaContract.YEAR.toString(), CloudMediaContract.MONTH.toString(), "count"))
            .apply { rows.forEach { addRow(it) } }

    private fun map(cursor: MatrixCursor): List<TimelineSection> {
        val mapper = MonthSectionMapper(Ref.IntRef())
        val sections = ArrayList<TimelineSection>()
        while (cursor.moveToNext()) sections.add(mapper(cursor))
        return sections
    }

    @Test
    fun monthsTakeConsecutivePositionsWithTheirHeader() {
        val sections = map(cursor(arrayOf(2024, 5, 3), arrayOf(2024, 4, 2), arrayOf(2023, 12, 1)))

        // header of May at 0, its 3 items 1..3; April's header at 4, items 5..6; December at 7
        assertEquals(listOf(0, 4, 7), sections.map { it.sectionId })
        assertEquals(listOf(3, 6, 8), sections.map { it.sectionIndex })
        assertEquals(listOf(3, 2, 1), sections.map { it.sectionSize })
        assertEquals(listOf(2024 to 5, 2024 to 4, 2023 to 12), sections.map { it.year to it.month })
    }

    @Test
    fun unreadableValuesFallBackInsteadOfFailingTheRow() {
        val sections = map(cursor(arrayOf("x", null, "n/a"), arrayOf(2022, 1, 4)))

        assertEquals(-1, sections[0].year)
        assertEquals(-1, sections[0].month)
        assertEquals(0, sections[0].sectionSize)
        // an empty month still takes its header position
        assertEquals(1, sections[1].sectionId)
        assertEquals(4, sections[1].sectionSize)
    }
}
