/*
 * Sends a fission report for a code to the server on a TimedJob and delivers the reply to the
 * supplied ResultReceiver. Outcomes map like the invite-code job: a null reply or an unknown
 * exception becomes wrong, an IOException becomes networkWrong, and a nonzero errorNo becomes
 * serverWrong plus a GlobalMessageSender.sendEmpty call with that number. A zero errorNo becomes
 * right.
 */
package com.cyviren.compass.home.job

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
import com.cyviren.compass.home.homecard.server.getFissionReportServer
import java.io.IOException

class FissionReportJob(
    private val context: Context,
    private val code: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("FissionReportJob") {

    override fun performExecute() {
        val resultReceiver = receiver
        try {
            val response = getFissionReportServer().invoke(
                code,
                commonParameters
            ) ?: run {
                resultReceiver.wrong()
                return
            }
            // Zero is the only errorNo treated as success, and the detail text combines requestId,
            // yme and errmsg.
            if (response.errorNo != 0) {
                resultReceiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme
                            + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                (response.isSuccess() ?: run {
                    // right() carries no value only when isSuccess() is null; otherwise its
                    // result, true or false, goes out through right(it).
                    resultReceiver.right()
                    return
                }).also {
                    resultReceiver.right(it)
                }
            }
        } catch (exception: Exception) {
            when (e(exception)) {
                is IOException -> resultReceiver.networkWrong()
                else -> resultReceiver.wrong()
            }
        }
    }
}
