/*
 * Requests hot search words with the given common parameters and reports the result through the
 * receiver, storing nothing locally. A null response goes to wrong(), a nonzero errorNo goes to
 * serverWrong() and then NetworkErrorHandler, and any other response is returned whole through
 * right().
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getHotSearchWords
import com.jaldevel.drive.shareresource.model.HotSearchWordResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetHotSearchWordsJob")
class GetHotSearchWordsJob(
    private val context: Context,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetHotSearchWordJob") {
    override fun performExecute() {
        super.performExecute()
        try {
            val response: HotSearchWordResponse? = getHotSearchWords(commonParameters)
            // A null response carries no error code, so it is reported through the general wrong()
            // rather than serverWrong().
            if (response == null) {
                receiver.wrong()
                return
            }
            // Zero is the only errorNo treated as success; the receiver is told first, then the
            // same code goes to NetworkErrorHandler.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleError(response.errorNo)
            } else {
                val resultData = response
                if (resultData == null) {
                    receiver.right()
                } else receiver.right(resultData)
            }
        } catch (exception: Exception) {
            // The type is tested on what e() returns: an IOException becomes networkWrong(), and
            // every other exception becomes wrong().
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
