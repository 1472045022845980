/*
 * Requests the group topic list from the server and reports the result through the ResultReceiver
 * without storing anything locally. performExecute casts the server result and treats null as a
 * generic failure. A non-zero errorNo is a server failure that is also passed to
 * GlobalMessageSender. Otherwise the topic list is sent. Exceptions are split into network and
 * other failures.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getGroupTopicList
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopicListResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetGroupTopicListJob")
class GetGroupTopicListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetGroupTopicListJob") {

    override fun performExecute() {
        val receiver: ResultReceiver = this.receiver
        try {
            val response: GroupTopicListResponse? = getGroupTopicList().invoke(
                commonParameters
            ) as GroupTopicListResponse?
            if (response == null) {
                receiver.wrong()
                return
            }

            // No early return is needed here, because the if/else covers both outcomes and nothing
            // follows it.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo, "requestId=" + response.requestId
                            + ",yme=" + response.headerYme + ",errmsg=" + response.errorMsg
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val list = response.data?.list
                // When data or its list is absent, right is called with no payload, so receivers
                // must handle a success that carries no list at all.
                if (list == null) {
                    receiver.right()
                } else {
                    receiver.right(list)
                }
            }
        } catch (e: Exception) {
            if (e(e) is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
