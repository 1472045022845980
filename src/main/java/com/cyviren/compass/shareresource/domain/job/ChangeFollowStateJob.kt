/*
 * Sends a request to turn following on or off for the given id and reports the outcome through a
 * ResultReceiver. performExecute runs the base step first, then calls changeFollowState with the
 * shared parameters. It sends exactly one receiver callback: wrong for a null response,
 * serverWrong plus a global error message for a non-zero errorNo, or right on success. When an
 * exception escapes, it sends networkWrong or wrong instead.
 */
package com.cyviren.compass.shareresource.domain.job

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
import com.cyviren.compass.shareresource.domain.job.server.changeFollowState
import java.io.IOException

@Tag("ChangeFollowStateJob")
class ChangeFollowStateJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val id: Long,
    private val isFollow: Boolean,
    private val receiver: ResultReceiver
) : TimedJob("ChangeFollowStateJob") {

    override fun performExecute() {
        super.performExecute()
        // Identity mapping: the response itself becomes the success payload. A non-null response
        // therefore always takes the right(result) branch.
        val client: (Response) -> Any? = {
            it
        }
        try {
            val response: Response? = changeFollowState(commonParameters, id, isFollow)
            if (response == null) {
                receiver.wrong()
                return
            }
            // Any non-zero errorNo counts as a server failure. The receiver gets the code and a
            // detail string such as "requestId=7,yme=a,errmsg=b".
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
            // The exception is mapped with e(); if that gives an IOException, it is reported as a
            // network problem, and every other exception falls back to wrong.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
