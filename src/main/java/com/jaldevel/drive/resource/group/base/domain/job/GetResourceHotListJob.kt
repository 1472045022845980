/*
 * Fetches one page of hot resources for a class id inside a TimedJob and reports the outcome
 * through a ResultReceiver. performExecute calls the function returned by getResourceHotList()
 * with class id, page, page size and common parameters. It then sorts the result into a null
 * response, a server error code, a success, or a thrown exception. Each path ends in a receiver
 * call.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getResourceHotList
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetResourceHotListJob")
class GetResourceHotListJob(
    private val context: Context,
    private val classId: Int,
    private val page: Int,
    private val pageSize: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob(
    "GetResourceHotListJob"
) {
    override fun performExecute() {
        try {
            val response = getResourceHotList()(
                classId,
                page,
                pageSize,
                commonParameters
            )
            if (response == null) {
                receiver.wrong()
                return
            }
            // Any nonzero errorNo counts as a server failure. The detail string joins request id,
            // header yme and error message in that order, separated by commas. The error number
            // also goes to GlobalMessageSender.sendEmpty before returning.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId}," +
                            "yme=${response.headerYme}," +
                            "errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }
            // The whole response is handed back, not only its data
            receiver.right(response)
        } catch (exception: Exception) {
            val errorCause = exception.e()
            // Only an IOException returned by e() is reported as a network failure; every other
            // exception goes to wrong().
            if (errorCause is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
