/*
 * Runs one getReportGroupTopicRedPot request for a topic and turns its outcome into a call on the
 * ResultReceiver. A null response or a non-IO exception goes to wrong(), and an IOException goes
 * to networkWrong(). A nonzero errorNo goes to serverWrong() and then
 * GlobalMessageSender.sendEmpty. A zero errorNo goes to right(), carrying isSuccess when the
 * response has one.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getReportGroupTopicRedPot
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("ReportGroupTopicRedPotJob")
internal class ReportGroupTopicRedPotJob(
    private val context: Context,
    private val topicId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("ReportGroupTopicRedPotJob") {
    
    override fun performExecute() {
        try {
            val response = getReportGroupTopicRedPot().invoke(
                topicId,
                commonParameters,
            )
            
            // A null response has no errorNo to inspect, so it is reported through wrong() and the
            // method returns before any field is read.
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // The same errorNo is handed to GlobalMessageSender.sendEmpty only after the
                // receiver has been told.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val isSuccess = response.isSuccess
                // When isSuccess is absent, the receiver gets a bare right() rather than a default
                // value.
                if (isSuccess == null) {
                    receiver.right()
                } else {
                    receiver.right(isSuccess)
                }
            }
        } catch (e: Exception) {
            val ex = e.e()
            if (ex is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
