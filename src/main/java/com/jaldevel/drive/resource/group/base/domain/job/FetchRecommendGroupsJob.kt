/*
 * Requests the recommended groups list and reports the result to a ResultReceiver. performExecute
 * is the only logic: a null response leads to wrong, and a nonzero errorNo leads to serverWrong
 * plus a GlobalMessageSender broadcast. Otherwise the list, or no result at all, goes to right.
 * Exceptions are split into network failures and everything else.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getRecommendGroups
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 获取推荐群列表
 */
@Tag("FetchRecommendGroupsJob")
class FetchRecommendGroupsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("FetchRecommendGroupsJob") {
    /**
     * The elvis after the request turns a null response into an immediate wrong call and return,
     * so response is non-null below.
     */
    override fun performExecute() {
        try {
            val response = getRecommendGroups(
                commonParameters
            ) ?: return wrong(receiver = receiver)
            // Server errors carry requestId, headerYme and errorMsg in one string so the receiver
            // can log which request failed.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver = receiver, errorCode = response.errorNo,
                    informationMsg = "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                (response.data?.list ?: return right(receiver = receiver)).also {
                    // Reached only when data and list are both present; otherwise the elvis above
                    // has already returned right with no result.
                    right(receiver = receiver, result = it)
                }
            }
        } catch (e: Exception) {
            // The exception from e() is checked, not e itself; IOException is reported through
            // networkWrong, and every other exception through wrong.
            if (e.e() is IOException) {
                networkWrong(receiver = receiver)
            } else {
                wrong(receiver = receiver)
            }
        }
    }
}
