/*
 * Searches for recommended site videos with a query, page size and page number, stores any
 * returned detail locally, and reports the outcome through a ResultReceiver. Checks run in a fixed
 * order: a null response, then a non-zero server errorNo, then storing, then success. Any
 * exception raised along the way becomes a network or general failure instead.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse
import com.jaldevel.drive.shareresource.domain.job.server.searchRecommendSiteVideosServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("SearchRecommendSiteVideosJob")
class SearchRecommendSiteVideosJob(
    private val context: Context,
    private val content: String,
    private val limit: Int,
    private val page: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("SearchRecommendSiteVideosJob") {

    override fun performExecute() {
        val r: ResultReceiver = receiver
        try {
            // get response from server
            val response: SearchRecommendSiteVideosResponse? =
                searchRecommendSiteVideosServer(content, limit, page, commonParameters)

            if (response == null) {
                r.wrong()
                return
            }

            // Only errorNo 0 continues. Otherwise the receiver gets the code and a
            // requestId/yme/errmsg string, NetworkErrorHandler gets the code, and nothing is
            // stored.
            if (response.errorNo != 0) {
                r.serverWrong(response.errorNo, "requestId=" + response.requestId
                        + ",yme=" + response.headerYme
                        + ",errmsg=" + response.errorMsg)
                // handle the error code
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }

            // Storing comes before right(), so the repository, keyed by the current account uid,
            // already holds the detail when success is reported. If there is no detail, no insert
            // runs, but success is still reported.
            response.data?.detail?.let {
                val shareResourcesRepository =
                    ShareResourcesRepository(context, AccountManager.instance.getUid())
                shareResourcesRepository.insertShareResourcesAndFiles(it)
            }

            if (response == null) {
                r.right()
            } else {
                r.right(response)
            }
        } catch (e: Exception) {
            // Exceptions are split on what e() returns: an IOException maps to networkWrong(),
            // everything else to wrong().
            if (e.e() is IOException) {
                r.networkWrong()
            } else {
                r.wrong()
            }
        }
    }
}
