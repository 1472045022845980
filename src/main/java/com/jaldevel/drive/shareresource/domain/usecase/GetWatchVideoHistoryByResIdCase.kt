/*
 * Loads the watch history kept under one record id as a LiveData list, built from a database
 * cursor whose rows are each converted to a RecentlyWatchedVideo.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.util.RecordConverter
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.model.RecentlyWatchedVideo

/**
 * 查询视频播放历史
 */
@Tag("GetWatchVideoHistoryByRecordCase")
class GetWatchVideoHistoryByResIdCase(
    private val context: Context,
    private val recordId: Long
) : UseCase<LiveData<List<RecentlyWatchedVideo>>, () -> LiveData<List<RecentlyWatchedVideo>>> {
    /**
     * Created once per use case, so repeated invocations share one repository.
     */
    private val recordRepository: RecordRepository = RecordRepository()
    /**
     * Each invocation returns a new CursorLiveData: liveDataProducer opens the cursor for recordId
     * and cursorHandler turns its rows into an ArrayList.
     */
    override val action: () -> LiveData<List<RecentlyWatchedVideo>> = {
        val recordConverter = RecordConverter()
        CursorLiveData(
            cursorHandler = {
                it.asSequence().map {
                    // One converter is reused for every row of a single invocation.
                    recordConverter.convert(it)
                }.toArrayList()
            },
            liveDataProducer = {
                recordRepository.queryRecordCursor(context, recordId)
            }
        )
    }
}
