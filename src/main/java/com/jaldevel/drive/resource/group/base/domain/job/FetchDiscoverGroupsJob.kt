/*
 * Fetches the discover group list for a class id and delivers it to a ResultReceiver. The function
 * returned by getDiscoverGroups() is called with the common parameters and classId and yields a
 * JoinedGroupsResponse. Errors are handled as in the other jobs here, while on success only the
 * nested data list is passed on.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getDiscoverGroups
import com.jaldevel.drive.resource.group.base.domain.job.server.response.JoinedGroupsResponse
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("FetchDiscoverGroupsJob")
class FetchDiscoverGroupsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val classId: Long,
    private val receiver: ResultReceiver,
) : TimedJob("FetchDiscoverGroupsJob") {

    override fun performExecute() {
        try {
            val response: JoinedGroupsResponse = getDiscoverGroups()(
                commonParameters,
                classId,
            ) ?: return receiver.wrong()
            // Any errorNo other than 0 is reported with serverWrong and sent to
            // GlobalMessageSender.sendEmpty, and no list is delivered.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}",
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }

            val data = response.data
            // The safe call covers a null data block. A missing data or list gives right with no
            // value, and a present list, even an empty one, gives right(list).
            when (val list = data?.list) {
                null -> receiver.right()
                else -> receiver.right(list)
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
