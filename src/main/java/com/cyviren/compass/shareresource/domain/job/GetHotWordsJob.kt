/*
 * Downloads the hot-words list, caches it in ShareResourcesRepository, and reports the outcome to
 * a ResultReceiver. performExecute calls getHotWordsServer and reports a null response or a
 * nonzero errorNo as a failure. On success it replaces the stored hot words before handing the
 * response to receiver.right. Exceptions are split into network and other failures by the same
 * rule as the other jobs here.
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
import com.cyviren.compass.shareresource.domain.job.server.getHotWordsServer
import java.io.IOException

@Tag("GetHotWordsJob")
class GetHotWordsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetHotWordsJob") {

    override fun performExecute() {
        try {
            val response = getHotWordsServer(commonParameters) ?: run {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme}," +
                        "errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // isSuccess is checked apart from errorNo. If it is false, the cache is left
                // untouched but right is still sent.
                response.takeIf { it.isSuccess }?.run {
                    // The repository is opened for the current account's access token.
                    val accessToken = Account.instance.getAccessToken()
                    ShareResourcesRepository(context, accessToken).apply {
                        // Clear-then-insert runs only for a non-empty list. An empty or missing
                        // list keeps the previously cached words instead of wiping them.
                        data?.detail?.list?.takeIf { it.isNotEmpty() }?.let {
                            clearHotWords()
                            insertHotWords(it)
                        }
                    }
                }
                receiver.right(response)
            }
        } catch (e: Exception) {
            if (e(e) is IOException) {
                receiver.networkWrong()
            } else {
                //非网络问题
                receiver.wrong()
            }
        }
    }
}
