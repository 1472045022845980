/*
 * Runs a search aggregation request for the given content and input type, stores any returned
 * detail in the local share resource repository, and reports the outcome to the ResultReceiver.
 * The storing step sits in a local lambda that runs only on the success path. Nothing is written
 * when the response is null, when it carries a non-zero errorNo, or when the call throws.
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
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponse
import com.cyviren.compass.shareresource.domain.job.server.searchAggregationServer
import java.io.IOException

@Tag("SearchAggregationJob")
class SearchAggregationJob(
    private val context: Context,
    val content: String,
    val inputType: String,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("SearchShareResourcesJob") {
    override fun performExecute() {
        // Persists data.detail when it is present and returns the same response object, so the
        // receiver gets the server's response whether or not anything was stored. The repository
        // is built only when there is something to insert.
        val block: (SearchAggregationResponse) -> SearchAggregationResponse? = {
            val detail = it.data?.detail
            if (detail != null) {
                val bduss = Account.instance.accessToken
                val shareResourcesRepository = ShareResourcesRepository(context, bduss)
                shareResourcesRepository.insertShareResourcesAndFiles(detail)
            }
            it
        }
        try {
            val response = searchAggregationServer(content, inputType, commonParameters)
            when {
                response == null -> wrong(receiver)
                response.errorNo != 0 -> {
                    serverWrong(
                        receiver,
                        response.errorNo,
                        "requestId=${response.requestId},"
                                + "yme=${response.headerYme},"
                                + "errmsg=${response.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> right(receiver, block(response))
            }
        } catch (e: Exception) {
            // Exceptions are classified by the value returned from e(): an IOException becomes
            // networkWrong, and anything else becomes wrong.
            when (e.e()) {
                //异常：网络错误
                is IOException -> networkWrong(receiver)
                //异常：其他
                else -> wrong(receiver)
            }
        }
    }
}
