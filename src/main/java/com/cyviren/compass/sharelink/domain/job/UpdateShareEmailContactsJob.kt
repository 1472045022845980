/*
 * Sends one change (adding or removing contacts) to the server-side email contact list on a timed
 * job, and reports the outcome through the ResultReceiver. performExecute gets the request
 * function, calls it with the email list, opType, aType and common parameters, and maps the
 * response to a callback: wrong for a null response, serverWrong for a nonzero errorNo, and right
 * otherwise.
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
import com.cyviren.compass.sharelink.domain.job.server.getUpdateEmailContactsRequest
import java.io.IOException

/**
 *@Description 向服务器的联系人列表发起变更。
 *包含添加删除
 **/
@Tag("UpdateShareEmailContactsJob")
class UpdateShareEmailContactsJob(
    private val context: Context,
    private val emailList: String,
    private val opType: String,
    private val aType: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver) : TimedJob("UpdateShareEmailContactsJob") {

    override fun performExecute() {
        try {
            val updateEmailContactsRequest = getUpdateEmailContactsRequest()
            val response = updateEmailContactsRequest(emailList, opType, aType, commonParameters)
            if (response == null) {
                receiver.wrong()
            } else if (response.errorNo != 0) {
                // The message joins the request id, yme header and errmsg for diagnosis, and the
                // same errorNo is also broadcast through GlobalMessageSender.
                receiver.serverWrong(response.errorNo, "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}")
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // When the server supplied isSuccess, it is passed to right; when it is null, the
                // no-argument right is sent instead.
                response.isSuccess?.let {
                    receiver.right(it)
                } ?: receiver.right()
            }
        } catch (e: Exception) {
            // If e() yields an IOException, it is reported as networkWrong; every other exception
            // is reported as wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
