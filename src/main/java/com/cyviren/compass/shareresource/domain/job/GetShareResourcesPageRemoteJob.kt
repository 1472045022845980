/*
 * Fetches one page of share resources through shareResourcesServer, keyed by aType, the area and
 * sort flags, year and category, and reports to a ResultReceiver. Failures follow the same path as
 * the other page job: a null response gives wrong, a nonzero errorNo gives serverWrong plus a
 * GlobalMessageSender notice, and exceptions give networkWrong or wrong. On success with the VIDEO
 * type, performExecute first rewrites the local ShareResourcesRepository cache through
 * onGetNormalData and only then calls right.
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
import com.cyviren.compass.shareresource.domain.job.server.shareResourcesServer
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import java.io.IOException

@Tag("GetShareResourcesPageRemoteJob")
class GetShareResourcesPageRemoteJob(
    private val context: Context,
    val aType: Int,
    val count: Int,
    val page: Int,
    val needAreaData: Int,
    val needSort: Int,
    val year: String = "",
    val resourceCategory: String = "",
    private val clearCache: Pair<Boolean, Boolean>,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetShareResourcesPageRemoteJob") {

    // Replaces the cached resources of kind 1 with the freshly loaded list
    private fun onGetNormalData(data: List<ShareResourceDataItem>?, repo: ShareResourcesRepository) {
        if (data == null) {
            return
        }
        // Clearing kind 1 before inserting means the cache holds only the latest page rather than
        // an accumulation of pages, and an empty list leaves kind 1 empty.
        repo.clearShareResourceWithKind(1)
        data.forEach {
            // Each item is tagged kind 1 before it is inserted, so the next
            // clearShareResourceWithKind(1) call removes it.
            it.resourceInfo.kind = 1
        }
        repo.insertShareResourcesAndFiles(data)
    }

    override fun performExecute() {
        val receiver = this.receiver
        try {
            val response = shareResourcesServer(
                aType, count, page, needAreaData, needSort, year, resourceCategory, commonParameters
            )
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // Caching needs both errorNo 0 and isSuccess() to pass, and only the VIDEO type is
                // written, so every other aType is returned without touching storage.
                if (response.isSuccess() && aType == ShareResourceDataItem.ShareResourceType.VIDEO.type) {
                    // The repository is opened with the access token held by Account at the moment
                    // the job runs.
                    val repo = ShareResourcesRepository(context, Account.accessToken)
                    response.data?.detail?.let { data ->
                        onGetNormalData(data, repo)
                    }
                }
                // If the cache write throws, this call is skipped and the catch block reports a
                // failure instead.
                receiver.right(response)
            }
        } catch (e: Exception) {
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
