/*
 * Fetches one page of a profile's information by profileId and profileType and reports the reply
 * on a ResultReceiver, storing any returned resource items along the way. performExecute first
 * runs the base class's performExecute, then calls getUserProfileInfo and screens out a null reply
 * and a nonzero errorNo. It then writes the detail list to ShareResourcesRepository and finally
 * sends the whole response with right().
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.getUserProfileInfo
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetUserProfileInfoJob")
class GetUserProfileInfoJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val page: Int,
    private val count: Int,
    private val profileId: String,
    private val profileType: String,
    private val receiver: ResultReceiver,
) : ArchitectureJob("GetUserProfileInfoJob") {

    override fun performExecute() {
        // The parent's performExecute runs before the request, so its effects happen even when the
        // fetch later fails.
        super.performExecute()
        val resultReceiver = receiver
        try {
            val response = getUserProfileInfo(commonParameters, page, count, profileId, profileType)
            if (response == null) {
                resultReceiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                resultReceiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }

            // The storage write is wrapped in runCatching and its result is ignored, so a database
            // exception is dropped and the response is still delivered. Unlike the video path of
            // the page job, items are inserted as they arrive, with no clear beforehand and no
            // kind set.
            kotlin.runCatching {
                val normalData = response.data?.detail
                if (normalData != null) {
                    // The repository is built from BaseApplication's context rather than the job's
                    // own context, and is keyed to the current AccountManager uid.
                    val application: Context = BaseApplication.getContext()
                    val repo = ShareResourcesRepository(application, AccountManager.instance.uid)
                    repo.insertShareResourcesAndFiles(normalData)
                }
            }

            resultReceiver.right(response)

        } catch (e: Exception) {
            // Failures inside the runCatching block never reach this handler. An IOException from
            // e.e() maps to networkWrong(); other exceptions map to wrong().
            if (e.e() is IOException) {
                resultReceiver.networkWrong()
            } else {
                resultReceiver.wrong()
            }
        }
    }

}
