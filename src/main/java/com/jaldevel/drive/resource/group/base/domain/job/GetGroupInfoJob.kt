/*
 * Loads the details of one group, chosen by groupId, and reports them to a ResultReceiver.
 * performExecute calls getGroupInfo and then routes the result. A null response ends with wrong,
 * and a nonzero errorNo ends with serverWrong plus a GlobalMessageSender broadcast of that code. A
 * normal response ends with right carrying the whole GroupInfoResponse, and exceptions end in
 * networkWrong or wrong.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getGroupInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupInfoResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetGroupInfoJob")
internal class GetGroupInfoJob(
    private val context: Context,
    private val groupId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetGroupInfoJob") {

    override fun performExecute() {
        try {
            val response: GroupInfoResponse? = getGroupInfo(groupId, commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            } else if (response.errorNo != 0) {
                val errorMsg = "requestId=${response.requestId},yme=${response.headerYme}," +
                        "errmsg=${response.errorMsg}"
                receiver.serverWrong(response.errorNo, errorMsg)
                // The broadcast is sent after the receiver is told, so listeners elsewhere get the
                // same error code the caller just received.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                response?.let { receiver.right(it) } ?: receiver.right()
            }
        } catch (exception: Exception) {
            // 此处具体错误信息，请直接看堆栈
            if (exception.e() is IOException) {
                receiver.networkWrong()
            } else {
                // Any exception that is not an IOException after e() ends in the generic wrong
                // outcome.
                receiver.wrong()
            }
        }
    }
}
