/*
 * Records a like on a share resource by updating the local repository first and then sending the
 * like to the server. The outcome goes to the ResultReceiver through right, serverWrong,
 * networkWrong or wrong. Everything runs synchronously inside performExecute under one try block.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.shareresource.domain.ShareResourcesRepository
import com.cyviren.compass.shareresource.domain.job.server.likeShareResourceServer
import java.io.IOException

@Tag("LikeShareResourceJob")
class LikeShareResourceJob(
    val context: Context,
    val id: Long,
    val aType: Int,
    val linkedCount: Int,
    private val receiver: ResultReceiver
) :
    TimedJob("LikeShareResourceJob") {
    override fun performExecute() {
        try {
            val commonParameters = buildCommonParameters(Account.instance, context)
            val bduss = Account.instance.accessToken
            val shareResourcesRepository = ShareResourcesRepository(context, bduss)
            // The local like status and count are written before the request, so the stored values
            // hold the new like whatever the server answers. linkedCount is stored exactly as the
            // caller passed it.
            shareResourcesRepository.updateLikeStatusAndCountById(id, aType, linkedCount)

            val response = likeShareResourceServer(id, aType, commonParameters)
            when {
                response == null -> wrong(receiver)
                // A non-zero errorNo means the server answered with a failure. The receiver gets
                // the code plus a diagnostic string made of the request id, the header value and
                // the message, and the same code is also sent through GlobalMessageSender.
                response.errorNo != 0 -> {
                    serverWrong(
                        receiver,
                        response.errorNo,
                        "requestId=${response.requestId},"
                                + "yme=${response.headerYme},"
                                + "errmsg=${response.errorMsg}"
                    )
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> right(receiver, response)
            }
        } catch (e: Exception) {
            // Anything thrown above lands here, including failures from building the parameters or
            // from the local update. The exception is classified by the value e() returns: an
            // IOException is reported as networkWrong, and every other type as wrong.
            when (e.e()) {
                //异常：网络错误
                is IOException -> networkWrong(receiver)
                //异常：其他
                else -> wrong(receiver)
            }
        }
    }
}
