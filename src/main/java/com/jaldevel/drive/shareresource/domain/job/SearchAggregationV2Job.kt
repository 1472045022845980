/*
 * Runs a paged aggregated search (query, limit, page, resFroms) as a background job and reports
 * the result to a ResultReceiver. The response carries a list of resource entries rather than a
 * single detail. Each entry's detail is stored in the share-resources repository before success is
 * signalled. Checks run in a fixed order: a null response first, then a non-zero server errorNo,
 * then storing, with any thrown exception caught last.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponseV2
import com.jaldevel.drive.shareresource.domain.job.server.searchAggregationV2Server
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

@Tag("SearchAggregationV2Job")
class SearchAggregationV2Job(
    private val context: Context,
    private val content: String,
    private val limit: Int,
    private val page: Int,
    private val resFroms: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("SearchAggregationV2Job") {

    override fun performExecute() {
        val r = receiver
        try {
            // get response from server
            val response: SearchAggregationResponseV2? =
                searchAggregationV2Server(content, limit, page, resFroms, commonParameters)

            if (response == null) {
                r.wrong()
                return
            }

            // errorNo 0 is the only code that continues. Any other value goes to the receiver,
            // together with requestId, yme and errmsg, and to NetworkErrorHandler, and the job
            // stops without storing anything.
            if (response.errorNo != 0) {
                r.serverWrong(
                    response.errorNo, "requestId=" + response.requestId
                            + ",yme=" + response.headerYme
                            + ",errmsg=" + response.errorMsg
                )
                // handle the error code
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }

            // If data or resInfoList is null, nothing is stored, yet success is still reported
            // below.
            response.data?.resInfoList?.let { resInfoList ->
                for (item in resInfoList) {
                    // Entries whose detail is null or empty are skipped. For example, with three
                    // entries where one has an empty detail, only two inserts run. Each stored
                    // entry builds its own repository for the current account uid.
                    if (!item.detail.isNullOrEmpty()) {
                        val shareResourcesRepository =
                            ShareResourcesRepository(context, AccountManager.instance.getUid())
                        shareResourcesRepository.insertShareResourcesAndFiles(item.detail)
                    }
                }
            }

            if (response == null) {
                r.right()
            } else {
                r.right(response)
            }
        } catch (e: Exception) {
            // An IOException from e() becomes networkWrong(). Any other exception, including one
            // thrown while storing, becomes wrong().
            if (e.e() is IOException) {
                r.networkWrong()
            } else {
                r.wrong()
            }
        }
    }

    private fun readTextFromInputStream(`is`: InputStream): String {
        return `is`.use {
            try {
                val reader = BufferedReader(InputStreamReader(it, "utf-8"))
                reader.readLines().joinToString("\n")
            } catch (e: Exception) {
                throw RuntimeException("Can't parse HTML file.")
            }
        }
    }
}
