/*
 * Pulls record changes from the server page by page, mirrors them into the local record store and
 * reports the outcome through the ResultReceiver. Each fetch reads the cursor saved in
 * ConfigManager, and applyDiffPage saves nextCursor so that the next fetch resumes from there. A
 * page flagged needReset wipes the local tables and rewinds the cursor instead. JobFlags is
 * enabled when the job is built and disabled after performExecute's try block ends.
 */
package com.torsavio.united.record.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.db.record.contract.FileLibraryContent
import com.jaldevel.drive.db.record.contract.RecordContent
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.domain.job.server.recordDiffServer
import com.torsavio.united.record.domain.job.server.response.RecordListData
import com.torsavio.united.record.domain.job.server.response.RecordResponse
import java.io.IOException

@Tag("RecordDiffJob")
class RecordDiffJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("RecordDiffJob") {
    private val repository = RecordRepository()

    init {
        JobFlags.setEnabled(true)
    }

    /**
     * Modified records are deleted here as well as deleted ones, so applyDiffPage can reinsert
     * their new versions without duplicates. Null lists are skipped.
     */
    private fun removeRecordsById(data: RecordListData) {
        data.deleteRecordList?.map { record -> record.opId }?.let { ids ->
            repository.deleteByIds(context, ids)
        }
        data.modifyRecordList?.map { record -> record.opId }?.let { ids ->
            repository.deleteByIds(context, ids)
        }
    }

    /**
     * Returns the response and whether another page follows. A null response or missing data gives
     * false, which ends the loop in performExecute.
     */
    private fun fetchDiffPage(): Pair<RecordResponse?, Boolean> {
        val cursor = ConfigManager.getInstance().getString("key_record_diff_cursor", "0")
        val response = recordDiffServer(cursor, commonParameters)
        response?.data?.let(::applyDiffPage)
        val hasMore = response?.data?.hasMore == true
        return response to hasMore
    }

    private fun applyDiffPage(data: RecordListData) {
        // A reset page returns early, so its lists, nextCursor and completion flag are not
        // applied. If hasMore is true, the next page is fetched from cursor "0".
        if (data.needReset == true) {
            resetLocalRecords()
            return
        }

        removeRecordsById(data)
        data.modifyRecordList?.takeIf { it.isNotEmpty() }?.let { records ->
            repository.insert(context, records)
        }

        if (!data.hasMore) {
            // 全部拉完
            ConfigManager.getInstance().setBoolean("key_record_diff_is_complete", true)
        }
        // The cursor is saved after the rows are written, so a failure mid-page leaves the old
        // cursor in place.
        ConfigManager.getInstance().setString("key_record_diff_cursor", data.nextCursor)
    }

    /**
     * Clears both the record and the file library tables and rewinds the sync state, so later
     * pages rebuild everything from the start.
     */
    private fun resetLocalRecords() {
        // "'0'=?" with "0" matches every row
        context.contentResolver.delete(RecordContent.getContentUri(), "'0'=?", arrayOf("0"))
        context.contentResolver.delete(FileLibraryContent.getContentUri(), "'0'=?", arrayOf("0"))
        ConfigManager.getInstance().setString("key_record_diff_cursor", "0")
        ConfigManager.getInstance().setBoolean("key_record_diff_is_complete", false)
    }

    override fun performExecute() {
        try {
            // keep pulling pages until the server reports no more
            var (response, hasMore) = fetchDiffPage()
            while (hasMore) {
                val pair = fetchDiffPage()
                response = pair.first
                hasMore = pair.second
            }
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                receiver.right(true)
            }
        } catch (e: Exception) {
            // An IOException found through e() is reported as a network failure, and any other
            // exception as a generic one.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
        JobFlags.setEnabled(false)
    }
}
