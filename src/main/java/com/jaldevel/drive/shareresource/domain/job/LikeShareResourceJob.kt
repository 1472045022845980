/*
 * Records a like action on a share resource and reports the outcome through a ResultReceiver. It
 * first writes the new like status and count into the local repository for the current account. It
 * then sends the like request with common parameters built from the same session. Server errors go
 * to the receiver and then to NetworkErrorHandler, in that order.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.ShareResourcesRepository
import com.jaldevel.drive.shareresource.domain.job.server.likeShareResourceServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("LikeShareResourceJob")
class LikeShareResourceJob(
    private val context: Context,
    private val id: Long,
    private val aType: Int,
    private val linkedCount: Int,
    private val receiver: ResultReceiver
) : ArchitectureJob("LikeShareResourceJob") {
    override fun performExecute() {
        val receiver = receiver
        try {
            val accountSession = AccountManager.AccountSession

            // Both the parameters and the repository are tied to the session read just above, so
            // they use the same uid.
            val needPullNetCommonParameters = LoginUtils.getCommonParameters(accountSession, context)
            val shareResourcesRepository = ShareResourcesRepository(context, accountSession.uid)
            // The local write happens before the request. It therefore remains if the request
            // returns null, fails on the server or throws. linkedCount is stored as given and is
            // not computed here.
            shareResourcesRepository.updateLikeStatusAndCountById(id, aType, linkedCount)
            val networkResponse = likeShareResourceServer(id, aType, needPullNetCommonParameters)
            if (networkResponse == null) {
                receiver.wrong()
                return
            }
            // Any non-zero errorNo counts as a failure. The message packs requestId, headerYme and
            // errorMsg into one string, and handleError runs only after the receiver has been
            // told.
            if (networkResponse.errorNo != 0) {
                receiver.serverWrong(
                    networkResponse.errorNo,
                    "requestId=${networkResponse.requestId},yme=${networkResponse.headerYme},errmsg=${networkResponse.errorMsg}"
                )
                NetworkErrorHandler.handleError(networkResponse.errorNo)
            } else {
                // On success the whole response object is handed to the receiver.
                receiver.right(networkResponse)
            }
        } catch (e: Exception) {
            // The branch tests what e() returns: an IOException maps to networkWrong, and
            // everything else maps to wrong.
            when (e.e()) {
                is IOException -> {
                    receiver.networkWrong()
                }
                else -> {
                    receiver.wrong()
                }
            }
        }
    }
}
