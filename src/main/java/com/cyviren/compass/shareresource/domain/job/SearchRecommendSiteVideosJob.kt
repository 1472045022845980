/*
 * Runs one recommended-site-video search as a TimedJob and reports the result through the
 * ResultReceiver. It sends content, limit, page and commonParameters to the server function. A
 * null reply goes to wrong(), and a nonzero errorNo goes to serverWrong() plus
 * GlobalMessageSender.sendEmpty. A successful reply has its data.detail saved through
 * ShareResourcesRepository before right() is called.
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
import com.cyviren.compass.shareresource.domain.job.server.getSearchRecommendSiteVideosServer
import com.cyviren.compass.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse
import java.io.IOException

@Tag("SearchRecommendSiteVideosJob")
class SearchRecommendSiteVideosJob(
    private val context: Context,
    val content: String,
    val limit: Int,
    val page: Int,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("SearchRecommendSiteVideosJob") {
    override fun performExecute() {
        try {
            val responseValue: SearchRecommendSiteVideosResponse? = getSearchRecommendSiteVideosServer().invoke(
                content, limit, page, commonParameters
            )
            // A null reply returns early, so nothing is stored or broadcast.
            if (responseValue == null) {
                receiver.wrong()
                return
            }
            if (responseValue.errorNo != 0) {
                // The detail message joins requestId, headerYme and errorMsg as
                // requestId=...,yme=...,errmsg=....
                receiver.serverWrong(
                    responseValue.errorNo,
                    "requestId=" + responseValue.requestId + ",yme=" + responseValue.headerYme + ",errmsg=" + responseValue.errorMsg
                )
                GlobalMessageSender.sendEmpty(responseValue.errorNo)
            } else {
                // detail is passed on even when empty; only a null data or detail skips the
                // insert, and right() still follows.
                responseValue.data?.detail?.let { detail ->
                    ShareResourcesRepository(context, Account.accessToken).insertShareResourcesAndFiles(detail)
                }
                receiver.right(responseValue)
            }
        } catch (e: Exception) {
            // The result of e() on the caught exception decides the callback. An IOException goes
            // to networkWrong(), and anything else goes to wrong(), including a failed insert or a
            // failing sendEmpty.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
