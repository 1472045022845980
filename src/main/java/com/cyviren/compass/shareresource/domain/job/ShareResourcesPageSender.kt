/*
 * Fetches one page of shared resources for a GetRichShareResourcesPageRemoteJob and reports the
 * outcome on the receiver. The job's extId chooses between the hot list and hot resources
 * endpoints, which take the same arguments. A null response or a non-network exception is a
 * generic failure, and a nonzero errorNo is a server failure also broadcast through
 * GlobalMessageSender. errorNo 0 runs the client, and its non-null return becomes the success
 * payload.
 */
package com.cyviren.compass.shareresource.domain.job

import android.os.ResultReceiver
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.shareresource.domain.job.server.hotListServer
import com.cyviren.compass.shareresource.domain.job.server.hotResourcesServer
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import java.io.IOException

internal class ShareResourcesPageSender(
    private val receiver: ResultReceiver,
    private val job: GetRichShareResourcesPageRemoteJob
) {

    operator fun invoke(client: (ShareResourcesResponse) -> Any?) {
        try {
            // Only extId 4 uses hotListServer, and every other value, including 0 or a negative
            // one, goes to hotResourcesServer.
            val response = if (job.extId == 4) {
                hotListServer(
                    job.resType,
                    job.count,
                    job.page,
                    job.hotOrderType,
                    job.commonParameters
                )
            } else {
                hotResourcesServer(
                    job.resType,
                    job.count,
                    job.page,
                    job.hotOrderType,
                    job.commonParameters
                )
            }

            if (response == null) {
                receiver.wrong()
                return
            }

            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // The client runs inside the try block, so a failure while it stores data is
                // reported as a network or generic error instead of success.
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
