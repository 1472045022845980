/*
 * Runs the host fetch as a timed background job and reports the outcome to a ResultReceiver. A
 * null response, a nonzero error number, a success and a thrown exception each lead to a different
 * receiver call. I/O failures are reported as network errors and all other exceptions as generic
 * failures.
 */
package com.cyviren.compass.debug.fe.server.job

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
import com.cyviren.compass.debug.fe.server.getFEHostConfig

import java.io.IOException

class GetFEHostConfigJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetFEHostConfigJob") {
    override fun performExecute() {
        try {
            val feHostResponse = getFEHostConfig().invoke(commonParameters)
            if (feHostResponse == null) {
                receiver.wrong()
                return
            } else if (feHostResponse.errorNo != 0) {
                // Sends the server error number with a diagnostic string built from the request
                // id, the header value and the message, then also broadcasts the error number
                // globally.
                receiver.serverWrong(
                    feHostResponse.errorNo,
                    "requestId=${feHostResponse.requestId},yme=${feHostResponse.headerYme},errmsg=${feHostResponse.errorMsg}"
                )

                GlobalMessageSender.sendEmpty(feHostResponse.errorNo)
            } else {
                val body = feHostResponse.data
                // A successful response without data still reports success, only without a
                // payload.
                if (body == null) {
                    receiver.right()
                } else {
                    receiver.right(body)
                }
            }
        } catch (ex: Exception) {
            when (ex.e()) {
                is IOException -> receiver.networkWrong()
                else -> receiver.wrong()
            }
        }
    }
}
