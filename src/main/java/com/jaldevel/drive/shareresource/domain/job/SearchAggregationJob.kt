/*
 * Runs one aggregated search as a background job and reports the outcome to a ResultReceiver. It
 * sends the query text and input type to the server call. On success it first stores any returned
 * detail in the share-resources repository, then passes the response to the receiver. A null
 * response, a non-zero errorNo or any thrown exception each end the flow early with a failure
 * callback.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponse
import com.jaldevel.drive.shareresource.domain.job.server.searchAggregationServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("SearchAggregationJob")
class SearchAggregationJob(
    private val context: Context,
    private val content: String,
    private val inputType: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("SearchShareResourcesJob") {

    override fun performExecute() {
        val r: ResultReceiver = receiver
        try {
            // get response from server
            val response: SearchAggregationResponse? =
                searchAggregationServer(content, inputType, commonParameters)

            if (response == null) {
                r.wrong()
                return
            }

            // A non-zero errorNo means the server rejected the request. The receiver gets the code
            // plus a requestId/yme/errmsg string, NetworkErrorHandler gets the same code, and
            // nothing is stored.
            if (response.errorNo != 0) {
                r.serverWrong(response.errorNo, "requestId=" + response.requestId
                    + ",yme=" + response.headerYme
                    + ",errmsg=" + response.errorMsg)
                // handle the error code
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }

            // Storing runs before right(), so the repository already holds the detail, keyed by
            // the current account uid, when success is reported. If data or detail is null, the
            // insert is skipped but success is still reported.
            response.data?.detail?.let {
                val shareResourcesRepository =
                    ShareResourcesRepository(context, AccountManager.instance.getUid())
                shareResourcesRepository.insertShareResourcesAndFiles(it)
            }

            if (response == null) {
                r.right()
            } else {
                r.right(response)
            }
        } catch (e: Exception) {
            // The value returned by e() picks the category: an IOException is reported as a
            // network failure, anything else as a general failure.
            if (e.e() is IOException) {
                r.networkWrong()
            } else {
                r.wrong()
            }
        }
    }
}
