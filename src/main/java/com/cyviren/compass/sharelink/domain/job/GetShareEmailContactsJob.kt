/*
 * Fetches email contacts from the server for the given limit and aType and reports the outcome
 * through the ResultReceiver. performExecute invokes the function returned by
 * getEmailContactsRequest and then picks the receiver call. A null response or a non-IO failure
 * gives wrong. A nonzero errorNo gives serverWrong followed by a global sendEmpty. An IOException
 * from e() gives networkWrong, and any other result gives right.
 */
package com.cyviren.compass.sharelink.domain.job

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
import com.cyviren.compass.sharelink.domain.job.server.getEmailContactsRequest
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkGetEmailContactsResponse
import com.cyviren.compass.sharelink.model.convertToEmailContacts
import java.io.IOException

@Tag("GetShareEmailContactsJob")
class GetShareEmailContactsJob(
    private val context: Context,
    private val limit: Int,
    private val aType: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetShareEmailContactsJob") {

    override fun performExecute() {
        try {
            // The cast targets a nullable type, so a null result reaches the check below, while an
            // object of another type throws ClassCastException into the catch block.
            val response =
                getEmailContactsRequest()(limit, aType, commonParameters) as ShareLinkGetEmailContactsResponse?
            if (response == null) {
                receiver.wrong()
                return
            }
            // Any errorNo other than 0 counts as a server failure, and the message passed to the
            // receiver joins requestId, headerYme and errorMsg.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val emailContacts = response.convertToEmailContacts()
                // A successful response that converts to null still reports success, with no
                // contacts attached.
                if (emailContacts == null) {
                    receiver.right()
                } else {
                    receiver.right(emailContacts)
                }
            }
        } catch (exception: Exception) {
            val e = exception.e()
            if (e is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
