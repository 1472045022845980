/*
 * Requests one page of share resources for a category, stores them locally under kind 777 and the
 * given categoryId, and reports the result to the ResultReceiver. The count, categoryId, page and
 * needSort values go unchanged to the server call. The clearCache flag decides whether the stored
 * set for this kind and category is dropped before the page is written. A null reply, a server
 * errorNo, a network exception and any other exception each end in a single receiver callback.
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
import com.cyviren.compass.shareresource.domain.job.server.shareResourcesWithCategoriesServer
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import java.io.IOException

// 分页获取分类下资源
@Tag("GetCategoryShareResourcesPageRemoteJob")
class GetCategoryShareResourcesPageRemoteJob(
    private val context: Context,
    private val count: Int,
    private val categoryId: Long,
    private val page: Int,
    private val needSort: Int,
    private val clearCache: Boolean,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetCategoryShareResourcesPageRemoteJob") {

    override fun performExecute() {
        val client: (ShareResourcesResponse) -> Any? = {
            it.apply {
                if (isSuccess) {
                    val shareResourcesRepository = ShareResourcesRepository(context, Account.accessToken)
                    data?.detail?.run {
                        // Clearing needs both a non-empty page and clearCache. For example, a
                        // refresh with clearCache true that returns 20 items replaces the
                        // category's stored resources. An empty reply keeps the old ones even when
                        // clearCache is true.
                        if (isNotEmpty() && clearCache) {
                            shareResourcesRepository.clearShareResourceWithKindAndCategoryId(
                                777,
                                categoryId
                            )
                        }

                        // The stamping uses the same kind value and categoryId that the clear call
                        // above passes, so stored rows for this category share one key.
                        this.forEach { shareResource ->
                            // 为每条资源设置 kind 和 categoryId
                            shareResource.resourceInfo.kind = 777
                            shareResource.resourceInfo.categoryId = categoryId
                        }

                        // Runs for every successful reply, even with an empty list or with
                        // clearCache false. Later pages are therefore inserted without any clear
                        // first.
                        shareResourcesRepository.insertShareResourcesAndFiles(this)
                    }
                }
            }
        }
        // 请求服务端，并把结果回传给 receiver
        try {
            // A null reply counts as a generic failure and returns early, so the receiver is
            // called only once.
            val response = shareResourcesWithCategoriesServer(count, categoryId, page, needSort, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.handleErrorNo(response.errorNo)
            } else {
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (e: Exception) {
            // IOException results from e() become network failures; all other exceptions,
            // including repository errors, become generic failures.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
