/*
 * Performs the cycle tag request for a GetRichResCycleTagsJob and reports the outcome on the
 * receiver. A null response or a non-network exception is a generic failure. A nonzero errorNo is
 * a server failure that is also broadcast through GlobalMessageSender. Only errorNo 0 runs the
 * caller's mapping function.
 */
package com.cyviren.compass.shareresource.domain.job

import android.os.ResultReceiver
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.shareresource.domain.job.server.getRichResCycleTagsServer
import com.cyviren.compass.shareresource.domain.job.server.response.RichResCycleTagResponse
import java.io.IOException

internal class GetRichResCycleTagsSender(receiver: ResultReceiver, job: GetRichResCycleTagsJob) {
    private val receiver: ResultReceiver
    private val job: GetRichResCycleTagsJob

    init {
        this.receiver = receiver
        this.job = job
    }

    /**
     * The client runs inside the try block, so an exception it throws is reported as a network or
     * generic failure, just like one from the request.
     */
    operator fun invoke(client: (RichResCycleTagResponse) -> Any?) {
        try {
            val response = getRichResCycleTagsServer(job.commonParameters, job.country)
            if (response == null) {
                receiver.wrong()
                return
            }
            // Any nonzero errorNo is a server error, so the client is skipped and the receiver
            // gets the code plus a message joining requestId, yme and errmsg.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme
                            + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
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
