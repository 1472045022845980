/*
 * Fetches a page of share resources from the server and reports the reply on a ResultReceiver. For
 * the video type, it also stores the returned items in ShareResourcesRepository before reporting.
 * performExecute calls shareResourcesServer, then screens out a null reply and a nonzero errorNo.
 * For video only, it hands the detail list to onGetNormalData, which writes to the database on the
 * job's own thread. The receiver gets right() only after that write has returned.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.shareResourcesServer
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetShareResourcesPageRemoteJob")
class GetShareResourcesPageRemoteJob(
    private val context: Context,
    private val aType: Int,
    private val count: Int,
    private val page: Int,
    private val needAreaData: Int,
    private val needSort: Int,
    private val year: String = "",
    private val resourceCategory: String = "",
    private val clearCache: Pair<Boolean, Boolean>,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetShareResourcesPageRemoteJob") {

    override fun performExecute() {
        val resultReceiver = receiver
        try {
            val response = shareResourcesServer(
                aType,
                count,
                page,
                needAreaData,
                needSort,
                year,
                resourceCategory,
                commonParameters,
            )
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
            // Only a video-type request whose reply has isSuccess set touches the database; any
            // other aType passes straight to the receiver. The repository is keyed to the current
            // AccountManager uid.
            if (response.isSuccess && aType == ShareResourceDataItem.ShareResourceType.VIDEO.type) {
                val repo = ShareResourcesRepository(context, AccountManager.instance.uid)
                val normalData = response.data?.detail
                if (normalData != null) {
                    onGetNormalData(normalData, repo)
                }
            }

            // Storage errors are not caught separately. An exception thrown by the repository
            // skips this line and ends in the catch block below, which reports it instead of the
            // response.
            resultReceiver.right(response)
        } catch (e: Exception) {
            if (e.e() is IOException) {
                resultReceiver.networkWrong()
            } else {
                resultReceiver.wrong()
            }
        }
    }

    /**
     * clearShareResourceWithKind(1) is called before any insert, and each item's resourceInfo.kind
     * is set to 1 before insertShareResourcesAndFiles. The inserted rows therefore carry the same
     * kind value the clear was given. For example, a page of 20 items is written as 20 items with
     * kind 1. If the clear came after the insert, it would target the new rows as well.
     */
    private fun onGetNormalData(data: List<ShareResourceDataItem>?, repo: ShareResourcesRepository) {
        data ?: return
        repo.clearShareResourceWithKind(1)
        data.forEach { it.resourceInfo.kind = 1 }
        repo.insertShareResourcesAndFiles(data)
    }
}
