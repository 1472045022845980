/*
 * Fetches one page of aggregated share resources for a channel, saves the resources with their
 * files for the current account, stores a page token and reports the response through the
 * receiver. The data field is a list of groups, each with an item list and a pageToken, and the
 * items from all groups are merged before a single insert. A nonzero errorNo stores nothing.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.server.PageTokenStore
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.getResAggregation
import com.jaldevel.drive.shareresource.domain.job.server.response.ResAggregationResponse
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

class GetResAggregationJob(
    private val context: Context,
    val commonParameters: CommonParameters,
    val page: Int,
    val count: Int,
    val channel: Int,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetResAggregationJob") {
    override fun performExecute() {
        super.performExecute()
        try {
            // The values for page, count and channel are passed to the server call unchanged, and
            // no range check is made here.
            val response: ResAggregationResponse? = getResAggregation(commonParameters, page, count, channel)
            if (response == null) {
                receiver.wrong()
                return
            }
            when {
                response.errorNo != 0 -> {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    NetworkErrorHandler.handleError(response.errorNo)
                }

                else -> {
                    // 请求成功,需要做分享资源和文件数据的关联处理
                    response.data?.run {
                        // Groups are flattened in order. For example, groups holding 3 items, a
                        // null list and 2 items give a resourceList of 5.
                        val resourceList = ArrayList<ShareResourceDataItem>()
                        this.forEach {
                            val list = it.list?.takeIf { list -> list.isNotEmpty() } ?: emptyList()
                            resourceList.addAll(list)
                        }
                        val shareResourceRepository =
                            ShareResourcesRepository(context, AccountSession.uid)
                        // This runs whenever data is non-null, even when every group was empty and
                        // resourceList has no items.
                        shareResourceRepository.insertShareResourcesAndFiles(resourceList)

                        // Only the first group's pageToken is saved, and this check keeps an empty
                        // data list from failing on index 0.
                        if (isNotEmpty()) {
                            PageTokenStore.savePageToken(this[0].pageToken)
                        }
                    }
                    // This is also reached when data is null, in which case nothing is stored and
                    // the page token is left unchanged before right() is called.
                    val resultData = response
                    if (resultData == null) {
                        receiver.right()
                    } else receiver.right(resultData)
                }
            }
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
