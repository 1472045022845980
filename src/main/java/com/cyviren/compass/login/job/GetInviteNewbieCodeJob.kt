/*
 * Fetches an invite code for a given activityId and delivers it to receiver. performExecute runs
 * the base TimedJob step first, then calls getInviteNewbieCodeServer with commonParameters and
 * activityId. The ApiResponse is checked for null and then for a nonzero errorNo, and only a
 * response that passes both checks is mapped to its code string. Exceptions are split into
 * IOException failures and all others.
 */
package com.cyviren.compass.login.job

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
import com.cyviren.compass.login.job.server.getInviteNewbieCodeServer
import com.cyviren.compass.login.job.server.response.InviteNewbieCodeResponse
import com.cyviren.compass.response.ApiResponse
import java.io.IOException

@Tag("GetInviteNewbieCodeJob")
class GetInviteNewbieCodeJob(
    private val appContext: Context,
    private val commonParameters: CommonParameters,
    private val activityId: String,
    private val receiver: ResultReceiver
) : TimedJob("GetInviteNewbieCodeJob") {

    override fun performExecute() {
        // The base implementation runs before the request, so it runs even if the request later
        // fails.
        super.performExecute()
        // Turns a missing data object or a null code into an empty string, so a successful
        // response always yields a non-null String.
        val client: (ApiResponse<InviteNewbieCodeResponse>) -> Any? = { response ->
            response.data?.code ?: ""
        }
        try {
            val response = getInviteNewbieCodeServer()(commonParameters, activityId)
            if (response == null) {
                wrong(receiver)
                return
            }
            // For a nonzero errorNo, receiver gets serverWrong with the code and a
            // requestId/yme/errmsg summary, and then the same code is broadcast through
            // GlobalMessageSender.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver,
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val data = client(response)
                // Because client never returns null, success always reaches right(receiver, data),
                // which carries "" when no code came back.
                if (data == null) {
                    right(receiver)
                } else {
                    right(receiver, data)
                }
            }
        } catch (e: Exception) {
            // Only an IOException result from e(e) maps to networkWrong, and any other exception
            // goes to wrong.
            if (e(e) is IOException) {
                networkWrong(receiver)
            } else {
                wrong(receiver)
            }
        }
    }

}
