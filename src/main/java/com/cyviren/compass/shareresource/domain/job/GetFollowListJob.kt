/*
 * Fetches one page of the follow list for the given listType and passes the server response
 * straight to the ResultReceiver, with nothing stored locally. Unlike the other jobs, it first
 * runs the base TimedJob's performExecute and only then makes the request.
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
import com.cyviren.compass.shareresource.domain.job.server.getFollowList
import com.cyviren.compass.shareresource.model.FollowListResponse
import java.io.IOException

@Tag("GetFollowListJob")
class GetFollowListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val page: Int,
    private val count: Int,
    private val listType: String,
    private val receiver: ResultReceiver
) : TimedJob("GetFollowListJob") {
    override fun performExecute() {
        super.performExecute()

        // An identity lambda, so a successful reply reaches receiver.right as the
        // FollowListResponse itself.
        val client: (FollowListResponse) -> Any? = {
            it
        }
        // 请求服务端，并把结果回传给 receiver
        try {
            // page, count and listType are forwarded unchanged. A null reply counts as a generic
            // failure and returns at once, with no second callback.
            val response = getFollowList(commonParameters, page, count, listType)
            if (response == null) {
                receiver.wrong()
                return
            }
            // The receiver gets the code along with the request id, header value and message, and
            // the global handler also sees the code.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.handleErrorNo(response.errorNo)
            } else {
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (e: Exception) {
            // Only an IOException from e() is reported as a network problem; every other exception
            // becomes a generic failure.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
