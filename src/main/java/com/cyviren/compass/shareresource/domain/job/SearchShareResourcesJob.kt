/*
 * Runs one share-resource search as a TimedJob and reports the result through the ResultReceiver
 * without storing anything locally. performExecute sends content, inputType, page, count and
 * commonParameters to the server function. A null reply goes to wrong(), a nonzero errorNo to
 * serverWrong() and GlobalMessageSender.sendEmpty, success to right(), and exceptions to
 * networkWrong() or wrong().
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
import com.cyviren.compass.shareresource.domain.job.server.getSearchShareResourceServer
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import java.io.IOException

@Tag("SearchShareResourcesJob")
class SearchShareResourcesJob(
    private val context: Context,
    val content: String,
    val inputType: String,
    val page: Int,
    val count: Int = 20,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("SearchShareResourcesJob") {
    override fun performExecute() {
        try {
            // Arguments are positional, so their order must match the server function's
            // parameters; here count follows page.
            val responseValue: ShareResourcesSearchResponse? = getSearchShareResourceServer().invoke(
                content, inputType, page, count,
                commonParameters
            )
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
                receiver.right(responseValue)
            }
        } catch (e: Exception) {
            // Only an IOException result from e() counts as a network failure; every other
            // exception is reported with wrong().
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
