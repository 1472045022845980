/*
 * Runs one search aggregation request as a TimedJob and reports the outcome through the
 * ResultReceiver. performExecute passes content, limit, page, resFroms and commonParameters to the
 * server function. A null reply goes to wrong(), and a nonzero errorNo goes to serverWrong()
 * followed by GlobalMessageSender.sendEmpty. A successful reply first has its non-empty detail
 * lists saved through ShareResourcesRepository and is then handed to right(). Exceptions end in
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
import com.cyviren.compass.account.Account
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.domain.job.server.getSearchAggregationV2Server
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponseV2
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

@Tag("SearchAggregationV2Job")
class SearchAggregationV2Job(
    private val context: Context,
    val content: String,
    val limit: Int,
    val page: Int,
    val resFroms: String,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("SearchAggregationV2Job") {

    // Reads the whole stream as UTF-8 text and closes it afterwards
    private fun readTextFromInputStream(inputStream: InputStream): String {
        return inputStream.use {
            try {
                // readLines drops the line terminators and joinToString rejoins with \n, so \r\n
                // endings become \n and a trailing newline is lost.
                BufferedReader(InputStreamReader(it, "utf-8")).readLines().joinToString("\n")
            } catch (e: Exception) {
                // Any read or decoding failure is rethrown as a RuntimeException with a fixed
                // message, and the original exception is not attached.
                throw RuntimeException("Can't parse HTML file.")
            }
        }
    }

    override fun performExecute() {
        try {
            val responseValue: SearchAggregationResponseV2? = getSearchAggregationV2Server().invoke(
                content, limit, page, resFroms, commonParameters
            )
            // A null reply returns early, so nothing is stored, broadcast or passed to right().
            if (responseValue == null) {
                receiver.wrong()
                return
            }
            // Zero errorNo means success. Otherwise the message is built from the reply: requestId
            // r1, headerYme y and errorMsg m give requestId=r1,yme=y,errmsg=m.
            if (responseValue.errorNo != 0) {
                receiver.serverWrong(
                    responseValue.errorNo,
                    "requestId=" + responseValue.requestId + ",yme=" + responseValue.headerYme + ",errmsg=" + responseValue.errorMsg
                )
                GlobalMessageSender.sendEmpty(responseValue.errorNo)
            } else {
                // A null data or resInfoList skips storage, but right() is still called with the
                // reply.
                responseValue.data?.resInfoList?.let { resInfoList ->
                    for (resInfo in resInfoList) {
                        resInfo.detail?.let {
                            if (it.isNotEmpty()) {
                                // A new repository is built for each entry with the current
                                // Account.accessToken, and empty or null detail lists are skipped.
                                ShareResourcesRepository(context, Account.accessToken).insertShareResourcesAndFiles(it)
                            }
                        }
                    }
                }
                // right() is reached only after every insert has run; an insert that throws sends
                // control to the catch instead.
                receiver.right(responseValue)
            }
        } catch (e: Exception) {
            // e() is applied to the caught exception, and only an IOException result is reported
            // as a network failure.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
