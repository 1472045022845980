/*
 * Runs as a timed job that loads one page of shared resources and caches it locally.
 * ShareResourcesPageSender picks the endpoint from extId and handles errors. The lambda here runs
 * only for errorNo 0: it stores the detail records, saves the page token for the matching list and
 * refreshes the hot words from the same records. It then returns the whole response as the success
 * payload.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.account.Account
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.cyviren.compass.server.ServerConfig
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.model.ShareResourceUtils

@Tag("GetRichShareResourcesPageRemoteJob")
class GetRichShareResourcesPageRemoteJob(
    private val context: Context,
    internal val resType: Int,
    internal val count: Int,
    internal val page: Int,
    internal val hotOrderType: String,
    internal val extId: Int,
    internal val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetRichShareResourcesPageRemoteJob") {
    override fun performExecute() {
        ShareResourcesPageSender(receiver, this)({ response ->
            response.data?.detail?.let {
                // 将分享的资源和文件插入到本地数据库
                ShareResourcesRepository(context, Account.getUid()).insertShareResourcesAndFiles(it)
            }

            // extId 4 selects the hot list endpoint, so its token is kept apart from the hot
            // resources token, and a missing token is stored as an empty string.
            if (extId == 4) {
                ServerConfig.setHotListPageToken(response.data?.pageToken ?: "")
            } else {
                ServerConfig.setHotResourcesPageToken(response.data?.pageToken ?: "")
            }

            // 更新热词
            updateHotWords(response)

            response
        })
    }

    /**
     * Replaces the stored hot words with one entry per resource, keyed by fsId and named by the
     * file name without its extension. An empty or missing detail list leaves the old words in
     * place.
     */
    private fun updateHotWords(response: ShareResourcesResponse) {
        if (!response.isSuccess) return
        val repository = ShareResourcesRepository(context, Account.getUid())
        val hotWords = response.data?.detail?.map {
            ShareResourceSearchHotWord(
                it.shareInfo.fsId, ShareResourceUtils.getFileNameWithoutExtension(it.shareInfo)
            )
        }
        if (!hotWords.isNullOrEmpty()) {
            repository.clearHotWords()
            repository.insertHotWords(hotWords)
        }
    }
}
