/*
 * Fetches the share-resource category list from the server, replaces the locally stored categories
 * with it, and reports the outcome once through the ResultReceiver. Control runs from the server
 * call, through the null and errorNo checks, into the lambda that writes the cache, and ends in
 * exactly one receiver callback.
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
import com.cyviren.compass.shareresource.domain.job.server.getCategoriesServer
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesCategoryResponse
import java.io.IOException

@Tag("GetCategoriesJob")
class GetCategoriesJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetCategoriesJob") {

    override fun performExecute() {
        // Runs only after a zero errorNo, and hands back the same response object, so the receiver
        // gets the response after the cache is written.
        val client: (ShareResourcesCategoryResponse) -> Any? = {
            it.apply {
                if (isSuccess) {
                    ShareResourcesRepository(context, Account.accessToken).run {
                        // A missing or empty list leaves the stored categories as they are, so a
                        // blank reply never wipes them; clearing comes before inserting so old and
                        // new entries do not mix.
                        data?.detail?.list?.takeUnless { list -> list.isEmpty() }?.run {
                            clearCategories()
                            insertCategories(this)
                        }
                    }
                }
            }
        }
        // 请求服务端，并把结果回传给 receiver
        try {
            val response = getCategoriesServer(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            // The request id, header value and message go to the receiver for diagnosis, and the
            // code is then also passed to the global error handler.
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
            // An exception whose e() result is an IOException counts as a network failure;
            // anything else, including a repository failure inside the lambda, is a generic
            // failure.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
