/*
 * Submits a feedback text with its origin and reports whether the server accepted it. Unlike the
 * other jobs, it builds its common parameters at run time from the current account and context.
 * The response is then routed to one receiver callback: wrong, serverWrong with a global error
 * message, right, or networkWrong.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.job.server.feedBackShareResourceServer
import java.io.IOException

class FeedBackShareResourceJob(
    private val context: Context,
    private val content: String,
    private val origin: String,
    private val receiver: ResultReceiver
) : TimedJob("FeedBackShareResourceJob") {


    override fun performExecute() {
        // The payload is the value of isSuccess() on the response, not the response itself.
        val client: (Response) -> Any? = {
            it.isSuccess()
        }
        try {
            // Building the parameters inside try means a failure there is also caught and reported
            // through the receiver.
            val commonParameters = buildCommonParameters(Account.instance, context)
            val response: Response? = feedBackShareResourceServer(content, origin, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // The errorNo check runs before isSuccess() is consulted. A non-zero code therefore
            // ends in serverWrong, and the client lambda is never invoked.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
