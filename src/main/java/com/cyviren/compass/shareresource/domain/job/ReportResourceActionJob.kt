/*
 * Reports a resource action for a short URL to the server, using common parameters supplied by the
 * caller, and passes the outcome to the ResultReceiver. A null response maps to wrong, a non-zero
 * errorNo to serverWrong, and success to right. A thrown exception maps to networkWrong or wrong.
 */
package com.cyviren.compass.shareresource.domain.job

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
import com.cyviren.compass.shareresource.domain.job.server.reportResourceAction
import java.io.IOException

@Tag("ReportResourceActionJob")
class ReportResourceActionJob(
    private val context: Context,
    val commonParameters: CommonParameters,
    val actionType: String,
    val shortUrl: String,
    private val receiver: ResultReceiver
) :
    TimedJob("ReportResourceActionJob") {
    override fun performExecute() {
        // The base TimedJob performExecute runs before the request is made.
        super.performExecute()
        try {
            val response = reportResourceAction(commonParameters, actionType, shortUrl)
            when {
                response == null -> wrong(receiver)
                // The server answered but reported an error. The code and a string of request id,
                // header value and message go to the receiver, and the code is also passed to
                // GlobalMessageSender.
                response.errorNo != 0 -> {
                    serverWrong(
                        receiver,
                        response.errorNo,
                        "requestId=${response.requestId},"
                                + "yme=${response.headerYme},"
                                + "errmsg=${response.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> right(receiver, response)
            }
        } catch (e: Exception) {
            // The exception is classified by the value e() returns: an IOException maps to
            // networkWrong, and any other type to wrong.
            when (e.e()) {
                //异常：网络错误
                is IOException -> networkWrong(receiver)
                //异常：其他
                else -> wrong(receiver)
            }
        }
    }
}
