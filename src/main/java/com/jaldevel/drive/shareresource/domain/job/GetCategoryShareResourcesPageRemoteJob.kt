/*
 * Loads one page of share resources for a category from the server, caches them locally under that
 * category, and reports the outcome to the ResultReceiver. performExecute calls
 * shareResourcesWithCategoriesServer with the count, category, page and sort flag. On errorNo 0 it
 * runs the lambda, which writes to ShareResourcesRepository before the response is sent to
 * receiver.right. A null response, a server error or an exception is reported without writing
 * anything.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse
import com.jaldevel.drive.shareresource.domain.job.server.shareResourcesWithCategoriesServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetCategoryShareResourcesPageRemoteJob")
class GetCategoryShareResourcesPageRemoteJob(
    private val context: Context,
    private val count: Int,
    private val categoryId: Long,
    private val page: Int,
    private val needSort: Int,
    private val clearCache: Boolean,
    private val commonParameters: CommonParameters,
    receiver: ResultReceiver
) : ArchitectureJob("GetCategoryShareResourcesPageRemoteJob") {

    private val receiver: ResultReceiver = receiver

    override fun performExecute() {
        // Writes only when isSuccess holds and detail is non-null. The response is returned
        // unchanged as the receiver payload.
        val client: (ShareResourcesResponse) -> Any? = {
            if (it.isSuccess()) {
                val uid = AccountSession.getUid()
                val repository = ShareResourcesRepository(context, uid)
                val list = it.data?.detail
                if(list != null){
                    // Old rows for this category are deleted only when clearCache is set and the
                    // page has items. With clearCache true and 20 items, the old rows go and the
                    // 20 are stored. With clearCache false, the page is added to the existing
                    // cache. An empty page never clears anything.
                    if(list.isNotEmpty() && clearCache){
                        repository.clearShareResourceWithKindAndCategoryId(777, categoryId)
                    }
                    // Every item is stamped with kind 777 and this job's categoryId before
                    // insertion. Rows written here are therefore exactly the ones the clear call
                    // above matches on a later refresh.
                    list.forEach { item ->
                        item.resourceInfo.kind = 777
                        item.resourceInfo.categoryId = categoryId
                    }
                    repository.insertShareResourcesAndFiles(list)
                }
            }

            it
        }

        try {
            // The count, categoryId, page and needSort values go to the server unchanged; this
            // class does no range checks.
            val response = shareResourcesWithCategoriesServer(count, categoryId, page, needSort, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // Server errors go to serverWrong with diagnostic text and then to
            // NetworkErrorHandler. The cache is left untouched.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorNo(response.errorNo)
            } else {
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (e: Exception) {
            // The value from e() is checked for IOException to separate network failures from all
            // other failures.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
