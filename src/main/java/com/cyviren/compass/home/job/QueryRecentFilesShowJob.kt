/*
 * Compares how many of record types 1, 2 and 3 occur among the repository's distinct record types
 * with how many closed record card ids HomeCardFilter returns. The receiver gets true when the two
 * counts differ.
 */
package com.cyviren.compass.home.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.toSet
import com.torsavio.kotlin.service.extension.right
import com.torsavio.united.record.RecordRepository
import com.cyviren.compass.home.homecard.usecase.HomeCardFilter

internal class QueryRecentFilesShowJob(
    private val context: Context,
    private val mResultReceiver: ResultReceiver
) : TimedJob("QueryRecentFilesShowJob") {
    override fun performExecute() {
        // Record type ids taken into account for the recent files cards
        val filterRecordTypes = setOf(2, 1, 3)
        val cursor = RecordRepository().queryDistinctTypes(context)
        // Each cursor row contributes its column 0 integer.
        val queryRecentTypes = cursor?.toSet { getInt(0) }
        // A null cursor yields 0; for example, stored types {1, 3, 7} give 2.
        val queryAvailableRecordCardIds = queryRecentTypes?.intersect(filterRecordTypes)?.size ?: 0
        val closeRecentFileCardIds = HomeCardFilter(context).queryClosedRecordCardIds().size

        mResultReceiver.right(closeRecentFileCardIds != queryAvailableRecordCardIds)
    }
}
