/*
 * Asks the server whether the account can be deregistered and relays the answer to the
 * ResultReceiver. It uses the right, serverWrong, wrong and networkWrong extensions. A nonzero
 * errorNo is also broadcast through GlobalMessageSender.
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
import com.cyviren.compass.login.job.server.getLoginOffCheckServer
import com.cyviren.compass.login.job.server.response.UnRegisterCheckResponse
import java.io.IOException

/**
 * 注销验证
 */
class LoginOffCheckJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("LoginOffJob") {

    override fun performExecute() {
        try {
            val server = getLoginOffCheckServer()
            val response: UnRegisterCheckResponse? =
                server.invoke(commonParameters)
            response?.let {
                // Any nonzero errorNo is a server-side rejection. The message combines requestId,
                // the yme header and errmsg for diagnosis.
                if (it.errorNo != 0) {
                    receiver.serverWrong(
                        it.errorNo,
                        "requestId=${it.requestId},yme=${it.headerYme},errmsg=${it.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(it.errorNo)
                    return
                }
                // A zero errorNo passes the whole check response to the receiver.
                receiver.right(it)
                return
            }
            // A null response is treated as a generic failure.
            receiver.wrong()
        } catch (e: Exception) {
            // Only an exception that e.e() yields as an IOException counts as a network failure;
            // every other one falls through to wrong().
            if (e.e() is IOException) {
                receiver.networkWrong()
                return
            }
            receiver.wrong()
        }
    }
}
