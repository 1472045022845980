/*
 * Maps each row of a cursor to a day-level TimelineSection using count, year, month and day, with
 * start and end positions taken from a counter shared across calls. Rows must be mapped in order,
 * and the counter must be reset before another cursor is mapped.
 */
package com.cyviren.compass.cloudimage.domain

import android.database.Cursor
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.cyviren.compass.cloudimage.model.TimelineSection
import kotlin.jvm.internal.Ref

internal class TagMediaSectionMapper(private val counter: Ref.IntRef) : (Cursor) -> TimelineSection {
    override fun invoke(cursor: Cursor): TimelineSection {
        val count = cursor.getColumnIndex("count")
            .takeIf { it >= 0 }?.let { cursor.optString(it)?.toIntOrNull() } ?: 0
        val year = cursor.getColumnIndex(CloudMediaContract.YEAR.toString())
            .takeIf { it >= 0 }?.let { cursor.optString(it)?.toIntOrNull() } ?: -1
        val month =
            cursor.getColumnIndex(CloudMediaContract.MONTH.toString())
                .takeIf { it >= 0 }
                ?.let { cursor.optString(it)?.toIntOrNull() } ?: -1
        // Like year and month, a missing or non-numeric day becomes -1, while a missing count
        // becomes 0.
        val day =
            cursor.getColumnIndex(CloudMediaContract.DAY.toString())
                .takeIf { it >= 0 }
                ?.let { cursor.optString(it)?.toIntOrNull() } ?: -1
        val section =
            TimelineSection(
                counter.element,
                counter.element + count,
                count,
                year = year,
                month = month,
                day = day
            )
        // Each section moves the counter forward by its count plus one: from 0, sections of 2 and
        // 5 items span 0 to 2 and 3 to 8, leaving the counter at 9.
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
