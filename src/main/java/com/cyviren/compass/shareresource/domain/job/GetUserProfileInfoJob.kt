/*
 * Loads one page of a profile's shared resources and reports the result through a ResultReceiver.
 * performExecute runs the TimedJob base step first, then calls getUserProfileInfo with the page,
 * count and profile identifiers. A non-zero errorNo becomes a server failure that is also
 * broadcast via GlobalMessageSender. On success, any detail payload is written to a
 * ShareResourcesRepository before the whole response is delivered. IOException is reported as a
 * network failure, and any other exception as a generic one.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.BaseShellApplication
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
import com.cyviren.compass.shareresource.domain.job.server.getUserProfileInfo
import java.io.IOException

/**
 * 获取资源
 * @property commonParameters CommonParameters
 * @property page Int
 * @property receiver ResultReceiver
 */
@Tag("GetUserProfileInfoJob")
class GetUserProfileInfoJob(
     private val context: Context,
    private val commonParameters: CommonParameters,
    private val page: Int,
    private val count: Int,
    private val profileId: String,
    private val profileType: String,
    private val receiver: ResultReceiver
) : TimedJob("GetUserProfileInfoJob") {
    override fun performExecute() {
        super.performExecute()
        try {
            val response = getUserProfileInfo(
                commonParameters,
                page,
                count,
                profileId,
                profileType
            )
            if (response == null) {
                receiver.wrong()
            } else {
                if (response.errorNo != 0) {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(response.errorNo)
                } else {
                    // runCatching swallows any failure while storing the detail, so a local write
                    // error is dropped and never keeps the response from reaching the receiver.
                    runCatching {
                        response.data?.detail?.let {
                            val application = BaseShellApplication.getContext()
                            val token = Account.accessToken
                            // A new repository is built on each call from the application context
                            // and whatever Account token is current when the job runs.
                            val shareResourcesRepository = ShareResourcesRepository(application, token)
                            shareResourcesRepository.insertShareResourcesAndFiles(it)
                        }
                    }
                    receiver.right(response)
                }
            }
        } catch (t: Exception) {
            t.e()
            if (t is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
