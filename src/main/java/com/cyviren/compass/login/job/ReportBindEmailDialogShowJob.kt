/*
 * Reports to the server that the bind-email dialog was shown, and passes the result back through
 * the ResultReceiver. Because the server call returns the generic Response type, right() receives
 * that plain response on success.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.login.job.server.getReportBindEmailDialogShowServer
import java.io.IOException

@Tag("ReportBindEmailDialogShowJob")
class ReportBindEmailDialogShowJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ReportBindEmailDialogShowJob") {

    override fun performExecute() {
        try {
            val server = getReportBindEmailDialogShowServer()
            val response: Response? =
                server.invoke(commonParameters)
            response?.let {
                // A nonzero errorNo is reported with requestId, the yme header and errmsg, and
                // then broadcast globally.
                if (it.errorNo != 0) {
                    receiver.serverWrong(
                        it.errorNo,
                        "requestId=${it.requestId},yme=${it.headerYme},errmsg=${it.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(it.errorNo)
                    return
                }
                // Zero errorNo is the only success path.
                receiver.right(it)
                return
            }
            // A null response is reported as a generic failure.
            receiver.wrong()
        } catch (e: Exception) {
            // IOException maps to networkWrong; every other exception maps to wrong().
            if (e.e() is IOException) {
                receiver.networkWrong()
                return
            }
            receiver.wrong()
        }
    }
}
