/*
 * Sends a complaint about a group's search record and reports the outcome to a ResultReceiver.
 * performExecute calls the function returned by getComplainPost() with the group id, search id,
 * request body and common parameters. A null response or an unexpected exception goes to wrong, a
 * nonzero errorNo to serverWrong, an I/O failure to networkWrong, and success to right.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getComplainPost
import com.jaldevel.drive.resource.group.base.domain.job.server.request.ComplainPostRequest
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("ComplainPostJob")
class ComplainPostJob(
    private val context: Context,
    private val groupId: String,
    private val searchId: String,
    private val info: ComplainPostRequest,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("ComplainPostJob") {

    override fun performExecute() {
        try {
            val response = getComplainPost()(
                groupId,
                searchId,
                info,
                commonParameters,
            ) ?: return receiver.wrong()
            // Zero means success. Otherwise, for example errorNo 5 with requestId r1, headerYme y
            // and errorMsg bad gives serverWrong(5, "requestId=r1,yme=y,errmsg=bad").
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}",
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                // Returning here keeps right from also being reached for a failed response.
                return
            }

            // Here right receives the whole response object, not one field of it.
            when (val data = response) {
                null -> receiver.right()
                else -> receiver.right(data)
            }
        } catch (exception: Exception) {
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
