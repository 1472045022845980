/*
 * Fetches hot words from the server, caches them for the current account, and reports the outcome
 * through the receiver. The checks run in a fixed order (null, then nonzero errorNo, then
 * isSuccess), so the cache is written only when errorNo is zero and isSuccess holds.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.getHotWordsServer
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetHotWordsJob")
class GetHotWordsJob(
    private val context: Context,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetHotWordsJob") {
    override fun performExecute() {
        try {
            val response: ShareResourcesHotWordsResponse? = getHotWordsServer(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            when {
                // This is checked before isSuccess, so a response with a nonzero errorNo never
                // reaches the store even if isSuccess were true.
                response.errorNo != 0 -> {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    NetworkErrorHandler.handleError(response.errorNo)
                }

                response.isSuccess -> {
                    // The repository is bound to AccountSession.uid as read at this moment, so the
                    // words are stored under the account that is active when the response arrives.
                    val repository = ShareResourcesRepository(context, AccountSession.uid)
                    // Only a non-empty list replaces the stored words, and clear runs before
                    // insert. A null or empty list leaves the previous hot words in place.
                    response.data?.detail?.list?.takeIf { it.isNotEmpty() }?.run {
                        repository.clearHotWords()
                        repository.insertHotWords(this)
                    }
                    receiver.right(response)
                }

                else -> {
                    // This is reached when errorNo is zero but isSuccess is false; the response is
                    // still passed to right() and the store is not touched.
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
