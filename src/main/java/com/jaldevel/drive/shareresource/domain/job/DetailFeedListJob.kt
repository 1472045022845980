/*
 * Fetches the detail feed for resId, caches it locally, then reports it through the
 * ResultReceiver. detailFeedListServer is called with commonParameters. On errorNo 0, the detail
 * payload is written through a ShareResourcesRepository scoped to the current AccountSession uid
 * and then passed to right(). A nonzero errorNo goes to serverWrong() and NetworkErrorHandler. A
 * null reply or a non-IO exception gives wrong(), and an IOException gives networkWrong().
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager.AccountSession
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.detailFeedListServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 详情页请求数据
 */
@Tag("DetailFeedListJob")
class DetailFeedListJob(
    private val context: Context,
    private val resId: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver,
) : ArchitectureJob("DetailFeedListJob") {

    override fun performExecute() {
        try {
            // A null response ends the job after wrong(), because the return inside run exits
            // performExecute.
            val response = detailFeedListServer.invoke(resId, commonParameters) ?: run {
                receiver.wrong()
                return
            }

            // The detail is saved to the repository before the receiver is told, so an insert that
            // throws lands in the catch block instead of reaching right().
            val list = if (response.errorNo == 0) {
                response.data?.detail?.let {
                    ShareResourcesRepository(context, AccountSession.uid)
                        .insertShareResourcesAndFiles(it)
                }
                response.data?.detail
            } else {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorNo(response.errorNo)
                // Without this return, execution would reach right() below and send a success
                // after serverWrong().
                return
            }
            // list is null when data or detail is absent even though errorNo is 0. In that case
            // right() is sent without a payload.
            if (list == null) {
                receiver.right()
            } else {
                receiver.right(list)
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
