/*
 * Tells the server that the card identified by shareId and uk was opened, and relays the outcome
 * through a ResultReceiver. Error handling matches the radar search job: null replies and non-IO
 * exceptions become a generic failure. A nonzero errorNo goes to both the receiver and
 * GlobalMessageSender, and an IOException is reported as a network failure.
 */
package com.cyviren.compass.radar.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.radar.server.reportCardOpen
import java.io.IOException

class ReportCardOpenJob(
    private val context: Context,
    private val commonParams: CommonParameters,
    private val shareId: Long,
    private val uk: Long,
    private val receiver: ResultReceiver
) : TimedJob("ReportCardOpenJob") {
    override fun performExecute() {
        try {
            val response = reportCardOpen(commonParams, shareId, uk) ?: let {
                receiver.wrong()
                return
            }
            // Any nonzero errorNo is treated as a server error, with requestId, yme and errmsg
            // packed into the message.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // On success the whole response object is handed to the receiver unchanged, and
                // nothing is cached locally.
                receiver.right(response)
            }
        } catch (e: Exception) {
            val ioException = e.e()
            if (ioException is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
