/*
 * Fetches the image tag configuration from the server and stores it through
 * DefaultCloudImageRepository under the caller's uid. It then records the fetch time and reports
 * the outcome through the ResultReceiver. Each path ends in exactly one receiver call:
 * right(true), wrong(), serverWrong() or networkWrong().
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.cloudimage.domain.DefaultCloudImageRepository
import com.cyviren.compass.cloudimage.domain.job.server.getTagConfigServer
import com.cyviren.compass.cloudimage.tag.domain.job.server.response.ImageTagConfigResponse
import com.cyviren.compass.response.ListResponse
import java.io.IOException

@Tag("GetTagConfigJob")
class GetTagConfigJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetTagConfigJob") {

    private val repository = DefaultCloudImageRepository()

    override fun performExecute() {
        try {
            val response: ListResponse<ImageTagConfigResponse>? = getTagConfigServer()(commonParameters)
            // A null response is a generic failure with no server details.
            if (response == null) {
                receiver.wrong()
                return
            }
            // For any nonzero errorNo, the receiver gets the code plus request id, header and
            // message, the code is also broadcast through GlobalMessageSender, and nothing is
            // stored.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }
            // With a null list, the insert is skipped, but the fetch time is still written and
            // success is still reported.
            response.list?.map { it.toContentValues() }?.let {
                repository.insertImageTagConfigs(context, commonParameters.uid, it)
            }
            ConfigManager3.getInstance().putLong("tag_config_fetch_success", System.currentTimeMillis())
            receiver.right(true)
        } catch (e: Exception) {
            // The exception goes through e(); an IOException is reported as a network failure, and
            // anything else, including repository errors, as a generic failure.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
