/*
 * Fetches the record list from the server in a single request, stores its modified records
 * locally, then reports success, a server error, a network error or a generic failure through the
 * ResultReceiver. Unlike the diff job, it uses no cursor and deletes nothing before inserting.
 */
package com.torsavio.united.record.domain.job

import android.content.Context
import android.os.ResultReceiver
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
import com.torsavio.united.record.domain.job.server.recordListServer
import com.torsavio.united.record.domain.job.server.response.RecordListData
import java.io.IOException

@Tag("RecordListJob")
class RecordListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("RecordListJob") {
    private val repository = RecordRepository()

    /**
     * Null or empty lists are skipped, so insert is only called with at least one record.
     */
    private fun saveModifiedRecords(data: RecordListData) {
        data.modifyRecordList?.takeIf { list -> list.isNotEmpty() }?.let { records ->
            repository.insert(context, records)
        }
    }

    override fun performExecute() {
        try {
            val response = recordListServer(commonParameters)
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                // Records are saved before right is sent, so success is reported only after the
                // insert has returned.
                response.data?.let(::saveModifiedRecords)
                receiver.right(true)
            }
        } catch (e: Exception) {
            // An IOException found through e() maps to networkWrong, and any other exception maps
            // to wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
