/*
 * Builds a LiveData list of recently watched videos for one record id, from a cursor query whose
 * rows are mapped one by one into RecentlyWatchedVideo objects.
 */
package com.cyviren.compass.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.jaldevel.drive.common.database.CursorLiveData
import com.cyviren.compass.shareresource.util.ShareResourceCursorMapper

@Tag("GetWatchVideoHistoryByRecordCase")
class GetWatchVideoHistoryByResIdCase(
    val context: Context,
    val recordId: Long,
) : UseCase<LiveData<List<RecentlyWatchedVideo>>, () -> LiveData<List<RecentlyWatchedVideo>>> {
    /**
     * A new repository is created for each use case instance.
     */
    val recordRepository = RecordRepository()
    /**
     * Each call of the action makes a new mapper and a new CursorLiveData. The query lambda is
     * only handed over, not run here, so CursorLiveData decides when the cursor is read.
     */
    override val action: () -> LiveData<List<RecentlyWatchedVideo>> = {
            val recordConvert = ShareResourceCursorMapper()
            CursorLiveData(
                convert = { cursor -> cursor.asSequence().map { recordConvert.toRecentlyWatchedVideo(it) }.toArrayList() },
                query = { recordRepository.queryByResId(context, recordId) },
            )
        }
}
