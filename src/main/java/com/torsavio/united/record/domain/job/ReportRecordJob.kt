/*
 * Uploads one playback record report as a timed job and reports the outcome through a
 * ResultReceiver. performExecute calls reportRecordServer on the current thread. A null response
 * gives wrong, and a nonzero errorNo gives serverWrong plus a global message with that code.
 * Success stores the returned recordId before right, and exceptions become network or generic
 * failures.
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
import com.torsavio.united.record.domain.job.server.reportRecordServer
import com.torsavio.united.record.model.RecordReport
import java.io.IOException

@Tag("ReportRecordJob")
/** 上报最近播放记录任务 */
class ReportRecordJob(
    private val context: Context,
    private val report: RecordReport,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("ReportRecordJob") {
    override fun performExecute() {
        try {
            val response = reportRecordServer(report, commonParameters)
            // 1. response为空，错误
            if (response == null) {
                receiver.wrong()
                return
            }
            // 2. 结果不对，返回错误
            if (response.errorNo != 0) {
                // Any nonzero errorNo counts as failure; the request id, header value and server
                // message are joined into one string for the receiver.
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}",
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }
            // 3. 结果正常，插入recordId到数据库
            kotlin.runCatching { RecordRepository().insertReportRecord(context, report, response.data?.recordId) }
            // The insert above runs inside runCatching, so a database failure is swallowed and
            // success is still reported; a missing data or recordId reaches the insert as null.
            receiver.right(response.isSuccess())
        } catch (e: Exception) {
            (e(e) as? IOException)?.let {
                // Only an IOException result leads to networkWrong; anything else falls back to
                // wrong.
                receiver.networkWrong()
            } ?: receiver.wrong()
        }
    }
}
