/*
 * Sends the serial list request for a GetSerialListJob and reports the outcome on the receiver. A
 * null response or a non-network exception is a generic failure. A nonzero errorNo is a server
 * failure that is also broadcast via GlobalMessageSender. errorNo 0 runs the client, and its
 * non-null result becomes the payload.
 */
package com.cyviren.compass.shareresource.domain.job

import android.os.ResultReceiver
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.shareresource.domain.job.server.getSerialListServer
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse
import java.io.IOException

internal class GetSerialListJobSender(
    private val receiver: ResultReceiver,
    private val job: GetSerialListJob,
    private val sign: String,
    private val timeStamp: Long
) {
    operator fun invoke(client: (SerialResponse) -> Any?) {
        try {
            // Always asks for the first page, and maxCount counts only when it is above zero. So
            // null, 0 or -5 all fall back to DEFAULT_PAGE_SIZE of 2000, while 50 stays 50. The ids
            // and the timestamp are sent as strings.
            val response = getSerialListServer(
                job.commonParameters,
                FIRST_PAGE,
                job.maxCount?.takeIf { it > 0 } ?: DEFAULT_PAGE_SIZE,
                job.shareId.toString(),
                job.uk.toString(),
                job.path,
                sign,
                timeStamp.toString()
            )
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
