/*
 * Requests the pass code for one share, identified by shareId, and reports the outcome through the
 * ResultReceiver. It uses the same branch order as the contacts job. A null response gives wrong,
 * and a nonzero errorNo gives serverWrong followed by GlobalMessageSender.sendEmpty. An exception
 * gives networkWrong only when e() yields an IOException, and wrong otherwise.
 */
package com.cyviren.compass.sharelink.domain.job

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
import com.cyviren.compass.sharelink.domain.job.server.getPassCodeRequest
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkPassCodeResponse
import java.io.IOException

@Tag("GetShareLinkPassCodeJob")
class GetShareLinkPassCodeJob(
    private val context: Context,
    private val shareId: Long,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetShareLinkPassCodeJob") {

    override fun performExecute() {
        try {
            val response = getPassCodeRequest()(shareId, commonParameters) as ShareLinkPassCodeResponse?
            if (response == null) {
                receiver.wrong()
                return
            }
            // The receiver is told of the server failure before the global send runs, so an
            // exception thrown by sendEmpty would reach the catch block after serverWrong was
            // already delivered.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // pwd may be null on success, in which case right is called with no data instead
                // of reporting a failure.
                val resultData = response.pwd
                if (resultData == null) {
                    receiver.right()
                } else {
                    receiver.right(resultData)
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
