/*
 * Fetches hot search words from the server on a TimedJob and reports the result through the
 * ResultReceiver. performExecute calls getHotSearchWords with the shared CommonParameters, then
 * sends a null response, a nonzero errorNo, a success or a thrown exception to the receiver as
 * wrong, serverWrong, right or networkWrong.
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
import com.cyviren.compass.shareresource.domain.job.server.getHotSearchWords
import java.io.IOException

@Tag("GetHotSearchWordsJob")
class GetHotSearchWordsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetHotSearchWordJob") {

    override fun performExecute() {
        super.performExecute()
        try {
            // A null response returns right after wrong(), so the code below always has a response
            // object.
            val response = getHotSearchWords(commonParameters) ?: run {
                receiver.wrong()
                return
            }
            // Any nonzero errorNo counts as a server failure. The detail string joins requestId,
            // headerYme and errorMsg, and GlobalMessageSender also gets the same code.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme}," +
                        "errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (e: Exception) {
            // Only an IOException result from e(e) is reported as a network failure. Every other
            // exception type falls to the else branch.
            if (e(e) is IOException) {
                receiver.networkWrong()
            } else {
                //非网络问题
                receiver.wrong()
            }
        }
    }
}
