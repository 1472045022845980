/*
 * Fetches one page of the group feed from the server and reports the outcome through a
 * ResultReceiver. As a TimedJob subclass it does its work in performExecute. That method calls
 * getGroupFeedList and sorts the result into one of four outcomes: a missing response, a server
 * error code, a success, or a thrown exception. Thrown exceptions are split into network failures
 * and other failures, and server errors are also broadcast through GlobalMessageSender.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getGroupFeedList
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetGroupFeedListJob")
internal class GetGroupFeedListJob(
    private val context: Context,
    private val lastQuestionId: String,
    private val pageSize: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetGroupFeedListJob") {

    /**
     * lastQuestionId and pageSize go unchanged to getGroupFeedList, and this method does no paging
     * arithmetic of its own.
     */
    override fun performExecute() {
        try {
            val response: GroupFeedResponse? = getGroupFeedList(lastQuestionId, pageSize, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            } else if (response.errorNo != 0) {
                // Any nonzero errorNo counts as failure, and the message joins the request id,
                // header yme value and server text for tracing.
                val errorMsg = "requestId=${response.requestId},yme=${response.headerYme}," +
                        "errmsg=${response.errorMsg}"
                receiver.serverWrong(response.errorNo, errorMsg)
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // On success the whole response object, not a data field, is handed to right.
                response?.let { receiver.right(it) } ?: receiver.right()
            }
        } catch (exception: Exception) {
            // 此处具体错误信息，请直接看堆栈
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
