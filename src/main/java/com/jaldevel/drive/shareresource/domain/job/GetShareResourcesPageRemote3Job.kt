/*
 * Runs one remote fetch of a page of share resources and reports the result on the supplied
 * ResultReceiver. performExecute passes count, page, needSort, year and resourceCategory, with the
 * common parameters, to shareResourcesServer3. It then checks the reply in a fixed order: a null
 * reply, then a nonzero errorNo, then success. The reply is not stored locally; it goes straight
 * to the receiver.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.shareResourcesServer3
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetShareResourcesPageRemote3Job")
class GetShareResourcesPageRemote3Job(
    private val context: Context,
    private val count: Int,
    private val page: Int,
    private val needSort: Int,
    private val year: String,
    private val resourceCategory: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetShareResourcesPageRemote3Job") {

    override fun performExecute() {
        val resultReceiver = receiver
        try {
            val response = shareResourcesServer3(
                count,
                page,
                needSort,
                year,
                resourceCategory,
                commonParameters,
            )
            // A null reply takes the wrong() callback, because there is no error code to pass
            // along.
            if (response == null) {
                resultReceiver.wrong()
                return
            }
            // Any nonzero errorNo counts as a server failure. The receiver is told first, with
            // request id, header value and server message packed into one string. Only then is the
            // code handed to NetworkErrorHandler.
            if (response.errorNo != 0) {
                resultReceiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }
            resultReceiver.right(response)
        } catch (e: Exception) {
            // Exceptions from the request or from the callbacks end up here. When e.e() yields an
            // IOException, the failure goes to networkWrong(); every other exception goes to
            // wrong().
            if (e.e() is IOException) {
                resultReceiver.networkWrong()
            } else {
                resultReceiver.wrong()
            }
        }
    }
}
