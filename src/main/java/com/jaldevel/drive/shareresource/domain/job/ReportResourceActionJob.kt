/*
 * Reports an action on a shared resource, identified by actionType and shortUrl, to the server
 * using the caller's CommonParameters. The outcome goes back through the ResultReceiver. A null
 * response becomes wrong. A non-zero errorNo becomes serverWrong and is then passed to
 * NetworkErrorHandler. An IOException becomes networkWrong.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.reportResourceAction
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("ReportResourceActionJob")
class ReportResourceActionJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val actionType: String,
    private val shortUrl: String,
    private val receiver: ResultReceiver
) : ArchitectureJob("ReportResourceActionJob") {
    override fun performExecute() {
        // The base implementation runs first, before the request is made.
        super.performExecute()
        val receiver = receiver
        try {
            val response = reportResourceAction(commonParameters, actionType, shortUrl)
            if (response == null) {
                receiver.wrong()
                return
            }

            // Any non-zero errorNo is a failure. The receiver gets requestId, headerYme and
            // errorMsg in one string before handleError runs.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleError(response.errorNo)
            } else {
                // On success the whole response object is passed to the receiver.
                receiver.right(response)
            }
        } catch (e: Exception) {
            // The branch tests what e() returns: an IOException maps to networkWrong, and any
            // other exception maps to wrong.
            when (e.e()) {
                is IOException -> {
                    receiver.networkWrong()
                }
                else -> {
                    receiver.wrong()
                }
            }
        }
    }
}
