/*
 * Downloads the resources for the home following feed, inserts them and their files into the local
 * repository, and returns the response to the ResultReceiver. Unlike the category page job, it
 * clears nothing before inserting and sets no kind or categoryId on the items.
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
import com.cyviren.compass.account.Account
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.domain.job.server.homeFollowingResourcesServer
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import java.io.IOException

@Tag("GetHomeFollowingResourcesJob")
class GetHomeFollowingResourcesJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetHomeFollowingResourcesJob") {
    override fun performExecute() {
        // This lambda does not check isSuccess, so writing depends only on errorNo being 0 and
        // detail being non-null. An empty detail list still reaches the insert call.
        val client: (ShareResourcesResponse) -> Any? = {
            it.apply {
                data?.detail?.run {
                    ShareResourcesRepository(context, Account.accessToken)
                        .insertShareResourcesAndFiles(this)
                }
            }
        }
        // 请求服务端，并把结果回传给 receiver
        try {
            // Only commonParameters is sent. A null reply counts as a generic failure and ends the
            // job early.
            val response = homeFollowingResourcesServer(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // A non-zero errorNo skips the insert entirely and goes to both the receiver and the
            // global error handler.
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
            // Exceptions from the request or from the insert inside the lambda land here, split by
            // whether e() gives an IOException.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
