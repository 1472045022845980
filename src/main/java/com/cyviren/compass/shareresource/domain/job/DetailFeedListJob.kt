/*
 * Fetches the share-resource detail for resId, saves it locally, and hands it to a ResultReceiver.
 * The client lambda does both the saving and the choice of payload. It only runs when the server
 * answers with errorNo 0, so failed requests never touch storage. Other outcomes follow the same
 * pattern as the other jobs: wrong for no response, serverWrong with a global error message for a
 * non-zero code, and networkWrong or wrong on exceptions.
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
import com.cyviren.compass.shareresource.domain.job.server.detailFeedListServer
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import java.io.IOException

@Tag("DetailFeedListJob")
class DetailFeedListJob(
    private val context: Context,
    private val resId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("DetailFeedListJob") {

    override fun performExecute() {
        // When data and detail are both present, the detail is inserted through a repository built
        // with the current account's access token, before the receiver is told. If data or detail
        // is null, nothing is stored and the lambda returns null.
        val client: (ShareResourcesResponse) -> Any? = {
            it.data?.let { dataBean ->
                dataBean.detail?.let {
                    ShareResourcesRepository(
                        context, Account.instance.accessToken
                    ).insertShareResourcesAndFiles(it)
                }
            }
            it.data?.detail

        }
        try {
            // resId is the receiver of the detailFeedListServer extension call, with the shared
            // request parameters as its argument.
            val response: ShareResourcesResponse? = resId.detailFeedListServer(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                // A null result, meaning no detail came back, is reported as right() with no
                // payload. Otherwise the stored detail object is sent.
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
