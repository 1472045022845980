/*
 * Asks the server for the follow state of the given id and passes the parsed
 * FollowStateDataResponse to a ResultReceiver. After the base performExecute step,
 * checkFollowState runs once and the result is routed to exactly one callback. A missing response
 * gives wrong, a non-zero errorNo gives serverWrong plus a global error broadcast, and success
 * gives right carrying the response.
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
import com.cyviren.compass.shareresource.domain.job.server.checkFollowState
import com.cyviren.compass.shareresource.model.FollowStateDataResponse
import java.io.IOException

@Tag("CheckFollowStateJob")
class CheckFollowStateJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val id: Long,
    private val receiver: ResultReceiver
) : TimedJob("CheckFollowStateJob") {

    override fun performExecute() {
        super.performExecute()
        // The mapper returns its argument unchanged, so callers receive the whole
        // FollowStateDataResponse, not just a field of it.
        val client: (FollowStateDataResponse) -> Any? = {
            it
        }
        try {
            val response: FollowStateDataResponse? = checkFollowState(commonParameters, id)
            if (response == null) {
                receiver.wrong()
                return
            }
            // A server error is reported both to this job's receiver and app-wide through
            // GlobalMessageSender, in that order.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                val result = client(response)
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (exception: Exception) {
            // Failures thrown during the call or the mapping land here. An IOException found
            // through e() means networkWrong, and anything else means wrong.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
