/*
 * Fetches one page of share resources through shareResourcesServer3, running as a TimedJob, and
 * reports the result to a ResultReceiver. performExecute makes the call with the count, page, sort
 * flag, year and category it was built with. It then calls one receiver callback: wrong for a null
 * response, serverWrong plus a GlobalMessageSender notice for a nonzero errorNo, and right with
 * the response otherwise. Exceptions map to networkWrong when e() yields an IOException and to
 * wrong in every other case.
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
import com.cyviren.compass.shareresource.domain.job.server.shareResourcesServer3
import java.io.IOException

@Tag("GetShareResourcesPageRemote3Job")
class GetShareResourcesPageRemote3Job(
    private val context: Context,
    val count: Int,
    val page: Int,
    val needSort: Int,
    val year: String,
    val resourceCategory: String,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetShareResourcesPageRemote3Job") {
    override fun performExecute() {
        val receiver = this.receiver
        try {
            val response = shareResourcesServer3(
                count, page, needSort, year, resourceCategory, commonParameters
            )
            // A null response is reported as a generic failure that carries no error code.
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                // Any nonzero errorNo is a failure, and the message joins requestId, headerYme and
                // errorMsg into one string.
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (e: Exception) {
            // The test is on what e() returns for the caught exception, and that result alone
            // decides between a network failure and a generic one.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
