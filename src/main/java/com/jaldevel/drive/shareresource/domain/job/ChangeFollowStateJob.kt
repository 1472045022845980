/*
 * Asks the server to set the follow state of item id to isFollow and reports the outcome through
 * the ResultReceiver. changeFollowState runs with commonParameters. A null reply or a non-IO
 * exception gives wrong(), an IOException gives networkWrong(), a nonzero errorNo gives
 * serverWrong(), and errorNo 0 gives right() with the whole response.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.changeFollowState
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 修改关注状态，成功时回传服务端响应
 */
@Tag("ChangeFollowStateJob")
class ChangeFollowStateJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val id: Long,
    private val isFollow: Boolean,
    private val receiver: ResultReceiver,
) : ArchitectureJob("ChangeFollowStateJob") {

    override fun performExecute() {
        super.performExecute()
        try {
            // A null response means there is no usable reply, and the return inside run exits
            // performExecute so nothing below runs.
            val response = changeFollowState.invoke(commonParameters, id, isFollow) ?: run {
                receiver.wrong()
                return
            }

            // Any errorNo other than 0 is a server-side failure. The receiver hears of it before
            // NetworkErrorHandler gets the code.
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorNo(response.errorNo)
            } else {
                receiver.right(response)
            }

        } catch (exception: Exception) {
            // Only an IOException, checked on the value returned by e(), counts as a network
            // failure.
            val e = exception.e()
            if (e is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
