/*
 * Retrieves webmaster information and passes its data field to receiver. After the TimedJob base
 * step, performExecute calls getWebMasterInfoServer with commonParameters. It then sorts the
 * outcome into four cases: a null response, a server error code, success, or an exception. Each
 * case is reported through its own receiver helper.
 */
package com.cyviren.compass.login.job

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
import com.cyviren.compass.login.job.server.getWebMasterInfoServer
import com.cyviren.compass.login.job.server.response.WebMasterInfoResponse
import java.io.IOException

@Tag("GetWebMasterInfoJob")
class GetWebMasterInfoJob(
    private val appContext: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetWebMasterInfoJob") {

    override fun performExecute() {
        // The base TimedJob step runs before the request is made.
        super.performExecute()
        // Only the data field is delivered, not the response envelope.
        val client: (WebMasterInfoResponse) -> Any? = { it.data }
        try {
            val response = getWebMasterInfoServer()(commonParameters)
            // The early return keeps the errorNo read below from running on null.
            if (response == null) {
                wrong(receiver)
                return
            }
            // A nonzero errorNo goes to serverWrong with a requestId/yme/errmsg summary first, and
            // is then broadcast with GlobalMessageSender.sendEmpty.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver,
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val data = client(response)
                // When the response carries no data, success is still reported, but without a
                // payload.
                if (data == null) {
                    right(receiver)
                } else {
                    right(receiver, data)
                }
            }
        } catch (e: Exception) {
            // The result of e(e) decides the category: an IOException means networkWrong, and
            // anything else means wrong.
            if (e(e) is IOException) {
                networkWrong(receiver)
            } else {
                wrong(receiver)
            }
        }
    }

}
