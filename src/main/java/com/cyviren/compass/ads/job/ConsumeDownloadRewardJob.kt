/*
 * Runs a timed job that asks the server to consume a download reward and reports the outcome
 * through a ResultReceiver. The request is called with the common parameters. The result maps to a
 * single outcome: a null response, a nonzero error code, a success with or without data, a network
 * exception or any other exception.
 */
package com.cyviren.compass.ads.job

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
import com.cyviren.compass.ads.respone.DownloadRewardResponse
import com.cyviren.compass.ads.server.getConsumeDownloadRewardRequest
import com.cyviren.compass.response.ApiResponse
import java.io.IOException

/**
 * 请求消耗下载奖励任务
 */
@Tag("ConsumeDownloadRewardJob")
class ConsumeDownloadRewardJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("ConsumeDownloadRewardJob") {
    override fun performExecute() {
        try {
            val request = getConsumeDownloadRewardRequest()
            val response: ApiResponse<DownloadRewardResponse>? = request(commonParameters)
            // A missing response counts as a generic failure, separate from a server-reported
            // error.
            if (response == null) {
                receiver.wrong()
                return
            }
            // Only 0 is success; any other code, for example 401, goes to serverWrong with the
            // request id, yme header and message. The same code is then passed to
            // GlobalMessageSender.sendEmpty.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo, "requestId=${response.requestId}," +
                            "yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val downloadRewardResponse: DownloadRewardResponse? = response.data
                // A successful response without a body is still reported as success, just with no
                // payload.
                if (downloadRewardResponse == null) {
                    receiver.right()
                } else {
                    receiver.right(downloadRewardResponse)
                }
            }
        } catch (exception: Exception) {
            // The value returned by e(exception) is what gets classified: an IOException goes to
            // networkWrong and anything else to wrong.
            val curException = e(exception)
            if (curException is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
