/*
 * Loads a resource's detail by message id and hands the raw server response to a ResultReceiver.
 * performExecute calls getResourceDetailServer with messageId and commonParameters. A null
 * response goes to wrong. A nonzero errorNo goes to serverWrong with a requestId/yme/errmsg
 * summary, after which NetworkErrorHandler gets the code. An errorNo of 0 sends the whole response
 * to right.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getResourceDetailServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetResourceDetailJob")
class GetResourceDetailJob(
    private val context: Context,
    val messageId: String,
    val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetResourceDetailJob") {

    override fun performExecute() {
        try {
            val serverResponse = getResourceDetailServer(messageId, commonParameters)
            if (serverResponse == null) {
                receiver.wrong()
            } else if (serverResponse.errorNo != 0) {
                receiver.serverWrong(
                    serverResponse.errorNo,
                    "requestId=${serverResponse.requestId},yme=${serverResponse.headerYme},errmsg=${serverResponse.errorMsg}"
                )
                // This runs after serverWrong, so a throw here also lands in the catch and adds a
                // wrong callback.
                NetworkErrorHandler.handleServerError(serverResponse.errorNo)
            } else {
                receiver.right(serverResponse)
            }
        } catch (e: Exception) {
            // IOException maps to networkWrong and every other exception maps to wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
