/*
 * Requests the detail of a search record in a group and reports the outcome to a ResultReceiver.
 * performExecute calls the function that getEnterSearchRecordDetail() returns with the group id,
 * search id and common parameters. It then checks the response in order: null first, then errorNo,
 * then the isSuccess value.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getEnterSearchRecordDetail
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("EnterSearchRecordDetailJob")
class EnterSearchRecordDetailJob(
    private val context: Context,
    private val groupId: String,
    private val searchId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("EnterSearchRecordDetailJob") {

    override fun performExecute() {
        try {
            // A null response is reported through wrong and ends the run before errorNo is read.
            val response = getEnterSearchRecordDetail()(
                groupId,
                searchId,
                commonParameters,
            ) ?: return receiver.wrong()
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}",
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }

            // A null isSuccess still counts as success and calls right with no value; otherwise
            // right carries it.
            when (val data = response.isSuccess) {
                null -> receiver.right()
                else -> receiver.right(data)
            }
        } catch (exception: Exception) {
            // The result of e() on the caught exception decides the path: an IOException leads to
            // networkWrong, anything else to wrong.
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
