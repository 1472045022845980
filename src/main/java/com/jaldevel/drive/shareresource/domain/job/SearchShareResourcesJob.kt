/*
 * Runs a paged search of shared resources (query, input type, page, count) as a background job and
 * reports the outcome to a ResultReceiver. Unlike the other search jobs, it stores nothing
 * locally: a successful response goes straight to the receiver. A null response, a non-zero
 * errorNo or a thrown exception each end the job with a failure callback.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import com.jaldevel.drive.shareresource.domain.job.server.searchShareResourceServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * count defaults to 20, but it sits before required parameters. To use the default, callers must
 * pass commonParameters and receiver as named arguments; a positional call has to supply count
 * itself.
 */
@Tag("SearchShareResourcesJob")
class SearchShareResourcesJob(
    private val context: Context,
    private val content: String,
    private val inputType: String,
    private val page: Int,
    private val count: Int = 20,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("SearchShareResourcesJob") {

    override fun performExecute() {
        val r: ResultReceiver = receiver
        try {
            // get response from server
            val response: ShareResourcesSearchResponse? =
                searchShareResourceServer(content, inputType, page, count, commonParameters)

            if (response == null) {
                r.wrong()
                return
            }

            // Any non-zero errorNo is passed to the receiver with a requestId/yme/errmsg string
            // and to NetworkErrorHandler, and it ends the job.
            if (response.errorNo != 0) {
                r.serverWrong(response.errorNo, "requestId=" + response.requestId
                        + ",yme=" + response.headerYme
                        + ",errmsg=" + response.errorMsg)
                // handle the error code
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }

            if (response == null) {
                r.right()
            } else {
                r.right(response)
            }
        } catch (e: Exception) {
            // An IOException from e() is reported as a network failure; any other exception is
            // reported as a general failure.
            if (e.e() is IOException) {
                r.networkWrong()
            } else {
                r.wrong()
            }
        }
    }
}
