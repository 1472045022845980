/*
 * Reports a view of a post by passing groupId, postId, surl and saveAll with the common parameters
 * to getReportPostViews, then maps the result onto the ResultReceiver. A null response or an
 * unexpected failure goes to wrong(), and an IOException goes to networkWrong(). A nonzero errorNo
 * goes to serverWrong() plus GlobalMessageSender. A zero errorNo goes to right(), with isSuccess
 * when present.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getReportPostViews
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("ReportPostViewsJob")
internal class ReportPostViewsJob(
    private val context: Context,
    private val groupId: String,
    private val postId: String,
    private val surl: String,
    private val saveAll: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : TimedJob("ReportPostViewsJob") {
    
    override fun performExecute() {
        try {
            // Arguments are positional: groupId, postId and surl are all Strings, so swapping any
            // two would still compile.
            val response = getReportPostViews().invoke(
                groupId,
                postId,
                surl,
                saveAll,
                commonParameters,
            )
            
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                // The numeric errorNo travels with one comma-separated text. For fields r1, h1 and
                // m1 that text reads requestId=r1,yme=h1,errmsg=m1.
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val isSuccess = response.isSuccess
                if (isSuccess == null) {
                    receiver.right()
                } else {
                    receiver.right(isSuccess)
                }
            }
        } catch (e: Exception) {
            // The caught exception goes through e() first, and only the value it returns is tested
            // for IOException to choose networkWrong() over wrong().
            val ex = e.e()
            if (ex is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
