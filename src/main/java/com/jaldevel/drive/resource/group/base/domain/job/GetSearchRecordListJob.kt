/*
 * Fetches one page of search records for a group, filtered by a status value, and reports the
 * result through a ResultReceiver from inside a TimedJob. performExecute invokes the function
 * returned by getSearchRecordList() and checks, in order, for a null response, a nonzero server
 * error and the payload. Exceptions are split into network and other failures. Unlike
 * GetResourceHotListJob, only the response's data is handed back.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getSearchRecordList
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetSearchRecordListJob")
class GetSearchRecordListJob(
    private val context: Context,
    private val groupId: String,
    private val status: Int,
    private val page: Int,
    private val pageSize: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob(
    "GetSearchRecordListJob"
) {
    override fun performExecute() {
        try {
            val response = getSearchRecordList()(
                groupId,
                status,
                page,
                pageSize,
                commonParameters
            )
            if (response == null) {
                receiver.wrong()
                return
            }
            // A nonzero errorNo returns before data is read, so no payload reaches the receiver.
            // The error number is sent both to the receiver and to GlobalMessageSender.sendEmpty.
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
            val responseData = response.data
            // A successful response with null data still counts as success. It goes through the
            // no-argument right() rather than being treated as a failure.
            if (responseData == null) {
                receiver.right()
            } else {
                receiver.right(responseData)
            }
        } catch (exception: Exception) {
            val errorCause = exception.e()
            // The value returned by e() decides the branch: an IOException means networkWrong,
            // anything else means wrong.
            if (errorCause is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
