/*
 * Loads the group category list from the server and sends the outcome to a ResultReceiver.
 * performExecute runs the request, then checks in turn for a missing response, a server error code
 * and a missing payload, calling wrong, serverWrong or right. Errors with a nonzero code are also
 * broadcast through GlobalMessageSender. Exceptions become networkWrong when e() yields an
 * IOException, and wrong otherwise.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.job.server.getCategoryList
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 获取群分类列表数据
 */
@Tag("GetCategoryListJob")
class GetCategoryListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetCategoryListJob") {
    override fun performExecute() {
        try {
            val response = getCategoryList(
                commonParameters
            )
            // Without a response there is no errorNo to report, so a plain wrong call is made and
            // the method stops.
            if (response == null) {
                wrong(receiver = receiver)
                return
            }
            // Zero is the only errorNo treated as success; the info string records requestId,
            // headerYme and errorMsg for diagnosis.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver,
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // The error code is sent to the receiver first and then broadcast to
                // GlobalMessageSender.
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                (response.data?.list ?: return right(receiver)).also {
                    // A missing data or list still counts as success: the elvis returns
                    // right(receiver) with no payload instead of failing.
                    right(
                        receiver,
                        it
                    )
                }
            }
        } catch (e: Exception) {
            // Only what e() returns is tested, so an IOException there maps to networkWrong and
            // all other exceptions to wrong.
            if (e.e() is IOException) {
                networkWrong(receiver)
            } else {
                wrong(receiver)
            }
        }
    }
}
