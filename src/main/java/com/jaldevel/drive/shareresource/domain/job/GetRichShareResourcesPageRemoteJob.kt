/*
 * Loads one page of share resources from one of two endpoints chosen by extId, then hands the
 * whole response to the ResultReceiver. On success the steps run in a fixed order: the page
 * details are stored in the ShareResourcesRepository of the current account, the next page token
 * is saved under the same extId split, and the hot words are replaced. Only after that is
 * right(response) called. A null response, a server error or an exception leaves the stored
 * resources, token and hot words untouched.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.server.PageTokenStore
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.hotListServer
import com.jaldevel.drive.shareresource.domain.job.server.hotResourcesServer
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * fetch a page of share resources
 */
@Tag("GetRichShareResourcesPageRemoteJob")
internal class GetRichShareResourcesPageRemoteJob(
    private val context: Context,
    private val resType: Int,
    private val count: Int,
    private val page: Int,
    private val hotOrderType: String,
    private val extId: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetRichShareResourcesPageRemoteJob") {

    override fun performExecute() {
        try {
            // extId 4 reads the hot list, anything else the hot resources
            val response = if (extId == 4) {
                hotListServer(resType, count, page, hotOrderType, commonParameters)
            } else {
                hotResourcesServer(resType, count, page, hotOrderType, commonParameters)
            }
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // let the shared handler react to the server error code
                NetworkErrorHandler.handleServerError(response.errorNo)
            } else {
                response.data?.let { sharePageData ->
                    sharePageData.detail?.let { detail ->
                        val accountSession = AccountManager.instance
                        // The repository is keyed by the signed-in account's uid, so the stored
                        // resources belong to that account.
                        ShareResourcesRepository(context, accountSession.uid)
                            .insertShareResourcesAndFiles(detail)
                    }
                }

                // A missing data block or token saves an empty string, so the previous token is
                // always overwritten after a successful page.
                val nextToken = response.data?.pageToken ?: ""
                // The same extId 4 test as the request keeps the hot list token and the hot
                // resources token in separate slots.
                if (extId == 4) {
                    PageTokenStore.saveHotListPageToken(nextToken)
                } else {
                    PageTokenStore.saveHotResourcesPageToken(nextToken)
                }

                // Hot words are refreshed from the same response before the receiver sees it.
                updateHotWords(response)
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

    /**
     * Rebuilds the hot-word table from the resources of this response, pairing each item's fsId
     * with its hot-word text.
     */
    private fun updateHotWords(response: ShareResourcesResponse) {
        // This is skipped unless isSuccess() holds, even though errorNo was already checked as
        // zero by the caller.
        if (!response.isSuccess()) {
            return
        }
        val accountSession = AccountManager.instance
        val uk = accountSession.uid
        val repository = ShareResourcesRepository(context, uk)
        // A null data or detail returns early, so the existing hot words are kept.
        val list = response.data?.detail?.map {
            ShareResourceSearchHotWord(
                it.shareInfo.fsId,
                ShareResourceEventTrace.hotWordText(it.shareInfo)
            )
        } ?: return
        // An empty page also keeps the old words. Otherwise the table is cleared first, so a page
        // of 3 items leaves exactly those 3 entries.
        if (list.isNotEmpty()) {
            repository.clearHotWords()
            repository.insertHotWords(list)
        }
    }
}
