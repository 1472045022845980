/*
 * Sends the confirming deregistration request with the caller's token and reason. It relays the
 * result to the ResultReceiver in four ways: right with the response, serverWrong with a
 * diagnostic string, wrong for a null response or other error, or networkWrong for IO errors.
 */
package com.cyviren.compass.login.job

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
import com.cyviren.compass.login.job.server.getLoginOffConfirmServer
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse
import java.io.IOException

/**
 * 注销二次确认
 */
class LoginOffConfirmJob(
    private val context: Context,
    private val token: String,
    private val reason: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("LoginOffConfirmJob") {

    override fun performExecute() {
        try {
            val server = getLoginOffConfirmServer()
            val response: UnRegisterCheckResponse? =
                server.invoke(commonParameters, token, reason)
            response?.let {
                // A nonzero errorNo means the server refused the confirmation; requestId, yme and
                // errmsg are packed into one string for the receiver.
                if (it.errorNo != 0) {
                    receiver.serverWrong(
                        it.errorNo,
                        "requestId=${it.requestId},yme=${it.headerYme},errmsg=${it.errorMsg}"
                    )
                    // Broadcast after the receiver is told, so global listeners also see this
                    // errorNo.
                    GlobalMessageSender.sendEmpty(it.errorNo)
                    return
                }
                receiver.right(it)
                return
            }
            // A null response gets the generic failure.
            receiver.wrong()
        } catch (e: Exception) {
            // IO failures are kept apart from other exceptions so the caller can show a network
            // error.
            if (e.e() is IOException) {
                receiver.networkWrong()
                return
            }
            receiver.wrong()
        }
    }
}
