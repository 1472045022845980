/*
 * Asks the server to delete one login record, identified by loginRecordId, and reports the result
 * to receiver. performExecute sends commonParameters and the id through
 * getDeleteLoginRecordServer. It then splits the outcome into four cases: a null response, a
 * nonzero errorNo, success, or a thrown exception. Each case goes to its own receiver helper.
 */
package com.cyviren.compass.login.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.login.job.server.getDeleteLoginRecordServer
import java.io.IOException

class DeleteLoginRecordJob(
    private val appContext: Context,
    private val loginRecordId: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("DeleteLoginRecordJob") {
    override fun performExecute() {
        // Identity mapping, so the success payload is the whole Response object and not one of its
        // fields.
        val client: (Response) -> Any? = { it }
        try {
            val response = getDeleteLoginRecordServer()(commonParameters, loginRecordId)
            // The early return is required, because the errorNo check below would otherwise
            // dereference null.
            if (response == null) {
                wrong(receiver)
                return
            }
            // Zero errorNo means success. Any other code goes to serverWrong with a
            // requestId/yme/errmsg summary, and then the same code is sent through
            // GlobalMessageSender.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver,
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val data = client(response)
                // The identity client returns the non-null response it was given, so success
                // always reaches right(receiver, data).
                if (data == null) {
                    right(receiver)
                } else {
                    right(receiver, data)
                }
            }
        } catch (e: Exception) {
            // The exception is first passed through e. Only an IOException result is reported as
            // networkWrong, and every other exception falls back to wrong.
            if (e(e) is IOException) {
                networkWrong(receiver)
            } else {
                wrong(receiver)
            }
        }
    }
}
