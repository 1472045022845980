/*
 * Fetches the hot resource category list from the server and passes the outcome to the
 * ResultReceiver. A null result is a generic failure. A non-zero errorNo is reported with
 * requestId, yme and errmsg and passed to GlobalMessageSender. Success hands over the whole
 * response object rather than an extracted list.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getResourceHotCategoryList
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotCategoryListResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetResourceHotCategoryListJob")
class GetResourceHotCategoryListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetResourceHotCategoryListJob") {

    override fun performExecute() {
        val receiver: ResultReceiver = this.receiver
        try {
            // If the call returns another type, the cast throws ClassCastException, which the
            // catch reports as wrong.
            val response: ResourceHotCategoryListResponse? = getResourceHotCategoryList().invoke(
                commonParameters
            ) as ResourceHotCategoryListResponse?
            if (response == null) {
                receiver.wrong()
                return
            }

            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo, "requestId=" + response.requestId
                            + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                receiver.right(response)
            }
        } catch (e: Exception) {
            // When e(e) is an IOException, the failure is reported as network-related; any other
            // exception, including a failed cast, becomes wrong.
            if (e(e) is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
