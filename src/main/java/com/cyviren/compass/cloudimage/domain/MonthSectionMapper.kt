/*
 * Maps each month row of a cursor to a TimelineSection whose start and end positions come from a
 * counter shared across calls. Rows must therefore be mapped in order, and the counter must be
 * reset before a new pass. A missing or non-numeric count becomes 0, and a missing or non-numeric
 * year or month becomes -1.
 */
package com.cyviren.compass.cloudimage.domain

import android.database.Cursor
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.TimelineSection
import kotlin.jvm.internal.Ref

internal class MonthSectionMapper(private val counter: Ref.IntRef) : (Cursor) -> TimelineSection {
    override fun invoke(cursor: Cursor): TimelineSection {
        val count = cursor.getColumnIndex("count")
            .takeIf { it >= 0 }?.let { cursor.optString(it)?.toIntOrNull() } ?: 0
        val year = cursor.getColumnIndex(CloudMediaContract.YEAR.toString())
            .takeIf { it >= 0 }?.let { cursor.optString(it)?.toIntOrNull() } ?: -1
        val month =
            cursor.getColumnIndex(CloudMediaContract.MONTH.toString())
                .takeIf { it >= 0 }
                ?.let { cursor.optString(it)?.toIntOrNull() } ?: -1
        val section =
            TimelineSection(
                counter.element,
                counter.element + count,
                count,
                year = year,
                month = month
            )
        // Moves past the section plus one extra slot: from 0 with a count of 3, the section spans
        // 0 to 3 and the next one starts at 4.
        counter.element += count + 1
        return section
    }
}

private fun Cursor.optString(index: Int): String? =
    try {
        getString(index)
    } catch (e: Exception) {
        null
    }
